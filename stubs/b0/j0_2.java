package b0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Canvas.
 */
public interface j0_2 {
    /** save. */
    void q();

    /** restore. */
    void k();
}
