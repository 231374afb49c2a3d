package a0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Size, two floats packed in a long: width in the high half, height in the low.
 */
public final class m_2 {
    private m_2() {
    }

    public static float i(long size) {
        return Float.intBitsToFloat((int) (size >> 32));
    }

    public static float g(long size) {
        return Float.intBitsToFloat((int) size);
    }
}
