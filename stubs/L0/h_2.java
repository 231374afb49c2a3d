package L0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Dp, a float of density-independent pixels.
 */
public final class h_2 {
    private h_2() {
    }

    /** constructor-impl. */
    public static float j(float value) {
        return value;
    }
}
