package Y2;

import resources.R;

/** The app's strings under the generated names that the files use; each is its own resource. */
public final class c_2 {
    public static final int a = R.string.c_2_a;
    public static final int b = R.string.c_2_b;
    public static final int c = R.string.c_2_c;
    public static final int d = R.string.c_2_d;
    public static final int e = R.string.c_2_e;
    public static final int f = R.string.c_2_f;
    public static final int g = R.string.c_2_g;
    public static final int q = R.string.c_2_q;
    public static final int s = R.string.c_2_s;
    public static final int t = R.string.c_2_t;
    public static final int u = R.string.c_2_u;
    public static final int y = R.string.c_2_y;

    private c_2() {
    }
}
