package z;

/**
 * Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"), under the generated
 * name that the files use: an icon style of its own.
 */
public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
