package quic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import lite.peer.BytesKt;
import lite.peer.PeerUtils;
import lite.peer.ProtocolId;

/**
 * Answers multistream-select on a stream that the peer opened: the multistream line and a
 * protocol that the host serves are echoed, others answered "na"; the protocol's messages then go
 * to the responder.
 */
public final class ProtocolWrapper implements StreamHandler {
    private final QuicStream stream;
    private final ProtocolResponder responder;
    private ProtocolId protocol;
    private final ChunkDecoder decoder = new ChunkDecoder() {
        @Override
        protected void emit(StreamContext context, ByteBuffer message) throws Exception {
            handle(message);
        }
    };

    private ProtocolWrapper(QuicStream stream, ProtocolResponder responder) {
        this.stream = stream;
        this.responder = responder;
    }

    public static StreamHandler wrap(QuicStream stream, ProtocolResponder responder) {
        return new ProtocolWrapper(stream, responder);
    }

    private void handle(ByteBuffer message) throws Exception {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        // A message that is not a protocol line is protocol data. Before a protocol is agreed,
        // such data is dropped.
        if (!ChunkDecoder.matches(ByteBuffer.wrap(data))) {
            if (protocol != null) {
                responder.dispatchData(stream, protocol, data);
            }
            return;
        }
        // The last byte, the newline that ends a protocol line, is not part of the name.
        String line = new String(data, 0, data.length - 1, StandardCharsets.UTF_8);
        if (line.equals(PeerUtils.getMultistreamProtocol().getName())) {
            // The multistream header is echoed without choosing a protocol; a protocol chosen
            // before stays.
            stream.write(BytesKt.lengthPrefixed(data), false);
            return;
        }
        try {
            // For a protocol the host does not serve, protocolOf throws and protocol keeps its
            // earlier value.
            protocol = PeerUtils.protocolOf(line);
        } catch (Exception unknown) {
            stream.write(BytesKt.lengthPrefixed("na\n".getBytes(StandardCharsets.UTF_8)), false);
            return;
        }
        // The echo goes out before dispatchOpen, so the peer sees the protocol accepted before
        // anything the responder writes.
        stream.write(BytesKt.lengthPrefixed(data), false);
        responder.dispatchOpen(stream, protocol);
    }

    @Override
    public void onStreamOpened(QuicStream stream) {
    }

    @Override
    public void onData(QuicStream stream, byte[] data) throws java.io.IOException {
        try {
            ChunkDecoder.Companion.decode(decoder, stream, ByteBuffer.wrap(data));
        } catch (java.io.IOException e) {
            throw e;
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    @Override
    public void onStreamClosed(QuicStream stream) {
        // A stream on which no protocol was agreed gives the responder no close here, and no reset
        // in onError.
        if (protocol != null) {
            responder.dispatchClose(stream, protocol);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (protocol != null) {
            responder.dispatchReset(stream, protocol);
        }
    }
}
