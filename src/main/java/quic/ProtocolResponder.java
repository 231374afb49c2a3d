/*
 * Routes stream events to the handler registered for a protocol id. Each dispatch method looks up
 * the handler in the ProtocolRegistry on every call and forwards open, data, close or reset to it.
 * When no handler is registered, the stream is reset with error code 100 instead. Equality, hash
 * and text form depend only on the registry.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;
import lite.peer.ProtocolHandler;
import lite.peer.ProtocolId;
import lite.peer.ProtocolRegistry;

final public class ProtocolResponder {
    private final ProtocolRegistry protocols;

    public ProtocolResponder(ProtocolRegistry protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        this.protocols = protocols;
    }

    public final void dispatchData(QuicStream stream, ProtocolId protocol,
            byte[] data) throws Exception {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        Intrinsics.checkNotNullParameter(data, "data");
        // A null lookup means the protocol has no handler. All four dispatch methods use the same
        // fallback reset, so a stream on an unknown protocol is reset at whichever event reaches
        // it first.
        ProtocolHandler handler = protocols.get(protocol);
        if (handler != null) {
            // Exceptions from the handler propagate to the caller, which is why dispatchData alone
            // declares throws Exception.
            handler.onData(stream, data);
        } else {
            stream.resetWithError(100L);
        }
    }

    public final void dispatchOpen(QuicStream stream, ProtocolId protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = protocols.get(protocol);
        if (handler != null) {
            handler.onOpen(stream);
        } else {
            stream.resetWithError(100L);
        }
    }

    public final void dispatchClose(QuicStream stream, ProtocolId protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = protocols.get(protocol);
        if (handler != null) {
            handler.onClose(stream);
        } else {
            stream.resetWithError(100L);
        }
    }

    public final void dispatchReset(QuicStream stream, ProtocolId protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = protocols.get(protocol);
        if (handler != null) {
            handler.onReset(stream);
        } else {
            stream.resetWithError(100L);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProtocolResponder)) {
            return false;
        }
        ProtocolResponder that = (ProtocolResponder) obj;
        if (!Intrinsics.areEqual((Object) this.protocols, (Object) that.protocols)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.protocols.hashCode();
    }

    @Override
    public String toString() {
        return "Responder(protocols=" + this.protocols + ")";
    }
}
