package L0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Density: pixels per dp.
 */
public interface d_2 {
    float getDensity();

    /** Float.toDp. */
    default float m1(float px) {
        return px / getDensity();
    }

    /** Dp.roundToPx. */
    default int z0(float dp) {
        return Math.round(dp * getDensity());
    }
}
