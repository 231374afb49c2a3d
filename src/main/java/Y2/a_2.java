package Y2;

import resources.R;

/** The app's drawables under the generated names that the files use; each is its own placeholder. */
public final class a_2 {
    public static final int a = R.drawable.a_2_a;
    public static final int k = R.drawable.a_2_k;
    public static final int m = R.drawable.a_2_m;

    private a_2() {
    }
}
