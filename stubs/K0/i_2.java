package K0;

/**
 * Stand-in for Jetpack Compose UI text (see README, "Stand-ins"), under the generated name that the
 * files use: TextAlign, as the gravity of a TextView.
 */
public final class i_2 {
    public static final a_2 b = new a_2();
    public final int gravity;

    private i_2(int gravity) {
        this.gravity = gravity;
    }

    /** box-impl. */
    public static i_2 h(int value) {
        // Holds a gravity, not Compose's TextAlign code.
        return new i_2(value);
    }

    /** TextAlign.Companion. */
    public static final class a_2 {
        /** Center. */
        public int a() {
            return android.view.Gravity.CENTER_HORIZONTAL;
        }

        /** Start. */
        public int f() {
            return android.view.Gravity.START;
        }
    }
}
