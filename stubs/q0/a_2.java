package q0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * InlineClassHelperKt.
 */
public final class a_2 {
    private a_2() {
    }

    /** throwIllegalStateException. */
    public static void b(String message) {
        throw new IllegalStateException(message);
    }
}
