package L0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * IntSize, packed in a long: width in the high half, height in the low.
 */
public final class r_2 {
    private r_2() {
    }

    public static int g(long size) {
        return (int) (size >> 32);
    }

    public static int f(long size) {
        return (int) size;
    }
}
