package quic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a size estimate with a function that produces the frame to send, as an immutable value.
 */
public final class SendRequest {
    private final int estimatedSize;
    /**
     * Invoked later to build the frame; its argument and result types are not fixed here, so
     * callers must agree on them.
     */
    private final Function1 frameSupplier;

    public SendRequest(int estimatedSize, Function1 frameSupplier) {
        Intrinsics.checkNotNullParameter(frameSupplier, "frameSupplier");
        this.estimatedSize = estimatedSize;
        this.frameSupplier = frameSupplier;
    }

    public final int getEstimatedSize() {
        return this.estimatedSize;
    }

    public final Function1 getFrameSupplier() {
        return this.frameSupplier;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SendRequest)) {
            return false;
        }
        SendRequest that = (SendRequest) obj;
        if (this.estimatedSize != that.estimatedSize) {
            return false;
        }
        // Two requests are equal only when their functions' own equals agrees, which for lambdas
        // means the same object.
        if (!Intrinsics.areEqual(this.frameSupplier, that.frameSupplier)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = Integer.hashCode(this.estimatedSize);
        // Combines both fields with the usual 31 multiplier, keeping the hash consistent with
        // equals.
        return (iHashCode * 31) + this.frameSupplier.hashCode();
    }

    @Override
    public String toString() {
        return "SendRequest(estimatedSize=" + this.estimatedSize + ", frameSupplier=" + this.frameSupplier + ")";
    }
}
