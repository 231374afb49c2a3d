package B;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"), under the generated name
 * that the files use: one icon, known by that name.
 */
public final class a_2 {
    private static final ImageVector icon = new ImageVector("B.a_2");

    private a_2() {
    }

    public static ImageVector a(z.b_2.a_2 style) {
        return icon;
    }
}
