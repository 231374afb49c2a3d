/*
 * Reassembles a stream of length-prefixed chunks that may arrive split across several byte buffers
 * or packed into one, and hands each complete chunk to a subclass through emit. Companion.decode
 * reads a varint length with allocateBuffer and sizes the pending buffer to it. It then copies
 * bytes in while tracking writeIndex and emits once the buffer is full; leftover input is decoded
 * again, so one buffer can yield several chunks. The decoder instance carries buffer, writeIndex
 * and finished between calls, so each stream needs its own instance, fed in stream order.
 */
package quic;

import lite.peer.VarintUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import lite.peer.PeerUtils;

import java.nio.ByteBuffer;

public abstract class ChunkDecoder {
    public static final Companion Companion = new Companion(null);
    /**
     * Chunk being filled; its length is the declared chunk size, and null means the next input
     * starts with a new length prefix.
     */
    private byte[] buffer;
    /**
     * Next free slot in buffer, equal to the number of bytes copied so far for the pending chunk.
     */
    private int writeIndex;
    /**
     * Once set by finish, decode ignores all further input for this instance.
     */
    private boolean finished;

    /**
     * Called with each completed chunk wrapped in a buffer positioned at its start; decode checks
     * that the context is non-null before this call.
     */
    protected abstract void emit(final StreamContext context, final ByteBuffer byteBuffer) throws Exception;

    /** The length-prefixed chunk's buffer for the data that follows, as Companion.allocateBuffer. */
    public static byte[] allocateBuffer(final ByteBuffer data) {
        return Companion.allocateBuffer(data);
    }

    /** Whether the data is a multistream protocol line, as Companion.matches. */
    public static boolean matches(final ByteBuffer data) {
        return Companion.matches(data);
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final int getWriteIndex() {
        return writeIndex;
    }

    public final boolean isFinished() {
        return finished;
    }

    // Length of the chunk currently being assembled, or 0 when none is pending.
    public final int getPendingSize() {
        final byte[] buf = buffer;
        if (buf != null) {
            Intrinsics.checkNotNull(buf);
            return buf.length;
        }
        return 0;
    }

    /**
     * Drops any partly filled chunk, so its bytes are never emitted.
     */
    public final void finish() {
        buffer = null;
        finished = true;
    }

    public final void setBuffer(final byte[] newBuffer) {
        buffer = newBuffer;
    }

    public final void setWriteIndex(final int index) {
        writeIndex = index;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        // True when the data is longer than two bytes, starts with '/' and ends with '\n'.
        public final boolean matches(final ByteBuffer data) {
            Intrinsics.checkNotNullParameter(data, "data");
            int position = data.position();
            final int remaining = data.remaining();
            boolean matched = false;
            if (remaining > 2) {
                // Consumes the first remaining byte; the position is restored below, so callers
                // see the buffer unchanged.
                int startsWithSlash = data.get() == 47 ? 1 : 0;
                // Jumps to the last byte before the limit, whatever lies between.
                data.position(data.limit() - 1);
                int endsWithNewline = data.get() == 10 ? 1 : 0;
                if (startsWithSlash != 0 && endsWithNewline != 0) {
                    matched = true;
                }
            }
            data.position(position);
            return matched;
        }

        // Collects length-prefixed chunks across calls and emits each one once it is complete.
        public final void decode(final ChunkDecoder streamState, final StreamContext context, final ByteBuffer bytes) throws Exception {
            Intrinsics.checkNotNullParameter(streamState, "streamState");
            Intrinsics.checkNotNullParameter(bytes, "bytes");
            if (streamState.isFinished()) {
                return;
            }
            // No chunk is pending, so the input must begin with a length prefix.
            if (streamState.getPendingSize() == 0) {
                // Reads the varint and advances bytes past it; a prefix of 0 gives an empty array,
                // which the equality check below emits at once without consuming any payload.
                streamState.setBuffer(allocateBuffer(bytes));
                streamState.setWriteIndex(0);
                if (streamState.getPendingSize() < 0) {
                    streamState.setBuffer(null);
                    streamState.setWriteIndex(0);
                    throw new Exception("invalid length of < 0 : " + streamState.getPendingSize());
                }
                // Copies only as much as both the chunk needs and the input holds; for example,
                // prefix 5 followed by 3 payload bytes copies 3 and leaves writeIndex at 3.
                int min = Math.min(streamState.getPendingSize(), bytes.remaining());
                for (int i = 0; i < min; i++) {
                    byte[] buffer = streamState.getBuffer();
                    Intrinsics.checkNotNull(buffer);
                    buffer[streamState.getWriteIndex()] = bytes.get();
                    streamState.setWriteIndex(streamState.getWriteIndex() + 1);
                }
                // Since writeIndex started at 0, copying pendingSize bytes means the chunk is
                // complete.
                if (min == streamState.getPendingSize()) {
                    byte[] completed = streamState.getBuffer();
                    if (completed == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    // Clears the buffer before emit, so the next decode call starts a new chunk
                    // even if emit throws.
                    streamState.setBuffer(null);
                    Intrinsics.checkNotNull(context);
                    ByteBuffer wrapped = ByteBuffer.wrap(completed);
                    Intrinsics.checkNotNullExpressionValue(wrapped, "wrap(...)");
                    streamState.emit(context, wrapped);
                }
                // Bytes left after a complete chunk begin the next length prefix, handled by the
                // recursive call.
                if (bytes.remaining() > 0) {
                    decode(streamState, context, bytes);
                    return;
                }
                return;
            }
            byte[] pending = streamState.getBuffer();
            if (pending == null) {
                throw new IllegalStateException("Required value was null.");
            }
            byte[] current = streamState.getBuffer();
            Intrinsics.checkNotNull(current);
            // Continues a chunk started earlier: with length 5 and writeIndex 3, an input of 4
            // bytes copies min(2, 4) = 2 bytes.
            int min = Math.min(current.length - streamState.getWriteIndex(), bytes.remaining());
            for (int i = 0; i < min; i++) {
                byte[] target = streamState.getBuffer();
                Intrinsics.checkNotNull(target);
                target[streamState.getWriteIndex()] = bytes.get();
                streamState.setWriteIndex(streamState.getWriteIndex() + 1);
            }
            byte[] filled = streamState.getBuffer();
            Intrinsics.checkNotNull(filled);
            // The chunk is now full; pending still refers to it, so it can be emitted after buffer
            // is cleared.
            if (filled.length - streamState.getWriteIndex() == 0) {
                streamState.setBuffer(null);
                streamState.setWriteIndex(streamState.getWriteIndex() + 1);
                Intrinsics.checkNotNull(context);
                ByteBuffer wrapped = ByteBuffer.wrap(pending);
                Intrinsics.checkNotNullExpressionValue(wrapped, "wrap(...)");
                streamState.emit(context, wrapped);
            }
            // In the example above, the two leftover bytes recurse into the first branch and are
            // read as a new length prefix.
            if (bytes.remaining() > 0) {
                decode(streamState, context, bytes);
            }
        }

        /**
         * Returns a zero-filled array sized by the varint at the data's position, advancing past
         * it; with no bytes remaining, nothing is read.
         */
        public final byte[] allocateBuffer(final ByteBuffer data) {
            Intrinsics.checkNotNullParameter(data, "data");
            if (data.remaining() == 0) {
                return PeerUtils.getEmptyBytes();
            }
            return new byte[VarintUtil.readVarint(data)];
        }
    }
}
