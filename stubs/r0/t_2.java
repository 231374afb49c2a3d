package r0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * LayoutCoordinatesKt.
 */
public final class t_2 {
    private t_2() {
    }

    /** positionInWindow, an Offset. */
    public static long e(s_2 coordinates) {
        return ((long) Float.floatToRawIntBits(coordinates.left) << 32) | (Float.floatToRawIntBits(coordinates.top) & 0xffffffffL);
    }
}
