package C;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"), under the generated name
 * that the files use: one icon, known by that name.
 */
public final class b_2 {
    private static final ImageVector icon = new ImageVector("C.b_2");

    private b_2() {
    }

    public static ImageVector a(z.b_2.b_3 style) {
        return icon;
    }
}
