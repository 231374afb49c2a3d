package quic;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The callbacks of a stream that this side opened for a request: the answer's length-prefixed
 * messages go to the requester, multistream protocol lines left out.
 */
public final class RequestStream implements StreamCallbacks {
    private final QuicStream stream;
    private final StreamHandler requester;
    private final Requester decoder;

    public RequestStream(QuicStream stream, StreamHandler requester, Requester decoder) {
        this.stream = stream;
        this.requester = requester;
        this.decoder = decoder;
    }

    @Override
    public boolean isComplete() {
        // Complete once the decoder is finished, by close or by cancel.
        return decoder.isFinished();
    }

    @Override
    public void receive(ByteBuffer data) {
        try {
            ChunkDecoder.Companion.decode(decoder, stream, data);
        } catch (Throwable throwable) {
            requester.onError(throwable);
        }
    }

    @Override
    public void close() {
        // The decoder finishes first, so isComplete is already true when the requester hears of
        // the close or reset.
        decoder.finish();
        requester.onStreamClosed(stream);
    }

    @Override
    public void cancel() {
        decoder.finish();
        requester.onError(new IOException("stream reset"));
    }

    /** Hands each whole message that is not a protocol line to the requester. */
    public static final class Requester extends ChunkDecoder {
        private final StreamHandler requester;

        public Requester(StreamHandler requester) {
            this.requester = requester;
        }

        @Override
        protected void emit(StreamContext context, ByteBuffer message) throws Exception {
            // The context is the QuicStream that receive passed to decode.
            if (!ChunkDecoder.matches(message)) {
                byte[] data = new byte[message.remaining()];
                message.get(data);
                requester.onData((QuicStream) context, data);
            }
        }
    }
}
