package a0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Offset, two floats packed in a long: x in the high half, y in the low.
 */
public final class g_2 {
    /** An offset whose value the caller keeps packed; this object stands for it in a callback. */
    public g_2() {
    }

    public static float m(long offset) {
        return Float.intBitsToFloat((int) (offset >> 32));
    }

    public static float n(long offset) {
        return Float.intBitsToFloat((int) offset);
    }
}
