/*
 * Declares the callbacks a stream user receives and provides a factory that opens streams on a
 * QuicConnection with prebuilt StreamCallbacks. acceptStream attaches a RequestResponseHandler,
 * which reports itself complete at once and rejects incoming data. acceptRequestStream attaches a
 * RequestStream driven by the given StreamHandler. Both pass true to openStream, return the stream
 * it gives back, and let its InterruptedException or TimeoutException propagate.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeoutException;

abstract public interface StreamHandler {
    /**
     * Shared factory instance, reachable as StreamHandler.FACTORY.
     */
    StreamHandlerFactory FACTORY = StreamHandlerFactory.INSTANCE;

    void onStreamOpened(
            QuicStream stream
    );

    void onData(QuicStream stream, byte[] data) throws IOException, GeneralSecurityException;

    void onStreamClosed(QuicStream stream);

    void onError(Throwable error);

    final class RequestResponseHandler implements StreamCallbacks {
        private final QuicStream stream;

        public RequestResponseHandler(QuicStream stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            this.stream = stream;
        }

        @Override
        public boolean isComplete() {
            // Reports completion immediately. receive is not expected to be reached and throws
            // IllegalStateException if it is.
            return true;
        }

        @Override
        public void receive(ByteBuffer data) {
            Intrinsics.checkNotNullParameter(data, "data");
            throw new IllegalStateException("should never be invoked");
        }

        /**
         * There is nothing to release, so close and cancel do nothing.
         */
        @Override
        public void close() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RequestResponseHandler)) {
                return false;
            }
            RequestResponseHandler that = (RequestResponseHandler) obj;
            // Equality and hash follow only the wrapped stream.
            if (!Intrinsics.areEqual(this.stream, that.stream)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.stream.hashCode();
        }

        @Override
        public String toString() {
            return "RequestResponse(stream=" + this.stream + ")";
        }
    }

    @SuppressWarnings("UnnecessaryInterfaceModifier")
    final public class StreamHandlerFactory {
        static final StreamHandlerFactory INSTANCE = new StreamHandlerFactory();

        /**
         * The private constructor keeps INSTANCE the only factory.
         */
        private StreamHandlerFactory() {
        }

        private static StreamCallbacks createRequestStream(StreamHandler requester, QuicStream stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            // The requester is passed to RequestStream both directly and wrapped in
            // RequestStream.Requester.
            return new RequestStream(stream, requester, new RequestStream.Requester(requester));
        }

        private static StreamCallbacks createRequestResponse(QuicStream stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            return new RequestResponseHandler(stream);
        }

        public QuicStream acceptStream(QuicConnection connection)
                throws InterruptedException, TimeoutException {
            Intrinsics.checkNotNullParameter(connection, "connection");
            // The lambda runs for the stream that openStream creates, so the callbacks are bound
            // to that stream.
            return connection.openStream(stream -> createRequestResponse(stream), true);
        }

        public QuicStream acceptRequestStream(QuicConnection connection, StreamHandler requester)
                throws InterruptedException, TimeoutException {
            Intrinsics.checkNotNullParameter(connection, "connection");
            Intrinsics.checkNotNullParameter(requester, "requester");
            return connection.openStream(stream -> createRequestStream(requester, stream), true);
        }
    }
}
