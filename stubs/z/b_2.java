package z;

/**
 * Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"), under the generated
 * names that the files use: Icons and two of its icon styles.
 */
public final class b_2 {
    public static final b_2 a = new b_2();

    private b_2() {
    }

    /** The default style. */
    public a_2 a() {
        return a_2.a;
    }

    public static final class a_2 {
        public static final a_2 a = new a_2();

        private a_2() {
        }
    }

    public static final class b_3 {
        public static final b_3 a = new b_3();

        private b_3() {
        }
    }
}
