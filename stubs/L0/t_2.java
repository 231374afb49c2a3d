package L0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * LayoutDirection.
 */
public enum t_2 {
    Ltr, Rtl
}
