/*
 * Models the TLS early-data extension. Its body is an optional unsigned 32-bit maximum size,
 * present only in a new-session-ticket message. The companion decodes the body, choosing the
 * expected length by message context. encode writes the type, length and optional size back out,
 * and equality depends on the size alone.
 */
package tls;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class EarlyDataExtension implements Extension {
    public static final Companion Companion = new Companion(null);
    // -1 when the extension carries no size
    private final long maxEarlyDataSize;

    public static final class Companion {
        /**
         * Accepts a four-byte body only in the NEW_SESSION_TICKET context and an empty body in
         * every other context. Any other length throws DecodeErrorAlert.
         */
        public final EarlyDataExtension decode(ByteBuffer buffer, MessageContext context) throws DecodeErrorAlert {
            Intrinsics.checkNotNullParameter(buffer, "buffer");
            Intrinsics.checkNotNullParameter(context, "context");
            int length = ExtensionParser.readLength(buffer, ExtensionType.EARLY_DATA.getCode(), 0);
            long maxSize = -1;
            if (context == MessageContext.NEW_SESSION_TICKET) {
                if (length != 4) {
                    throw new DecodeErrorAlert("invalid extension data length");
                }
                // Read as unsigned: bytes ff ff ff ff become 4294967295 rather than -1, so a real
                // size cannot be mistaken for the no-size marker.
                maxSize = buffer.getInt() & 0xffffffffL;
            } else if (length != 0) {
                throw new DecodeErrorAlert("invalid extension data length");
            }
            return new EarlyDataExtension(maxSize);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public EarlyDataExtension(long maxEarlyDataSize) {
        this.maxEarlyDataSize = maxEarlyDataSize;
    }

    @Override
    public byte[] encode() {
        // The body is four bytes when a size is present and empty otherwise. The buffer adds four
        // bytes for the type and length header, giving 8 or 4 bytes in all.
        int dataLength = this.maxEarlyDataSize != -1 ? 4 : 0;
        ByteBuffer buffer = ByteBuffer.allocate(dataLength + 4);
        buffer.putShort(ExtensionType.EARLY_DATA.getCode());
        buffer.putShort((short) dataLength);
        long maxSize = this.maxEarlyDataSize;
        if (maxSize > -1) {
            // Writes the low 32 bits, so 4294967295 encodes back to ff ff ff ff.
            buffer.putInt((int) maxSize);
        }
        byte[] bytes = buffer.array();
        Intrinsics.checkNotNullExpressionValue(bytes, "array(...)");
        return bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EarlyDataExtension)) {
            return false;
        }
        EarlyDataExtension earlyDataExtension = (EarlyDataExtension) obj;
        // Two instances are equal exactly when their sizes match, and hashCode uses the same
        // field.
        return this.maxEarlyDataSize == earlyDataExtension.maxEarlyDataSize;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.maxEarlyDataSize);
    }

    @Override
    public String toString() {
        return "EarlyDataExtension(maxEarlyDataSize=" + this.maxEarlyDataSize + ")";
    }
}
