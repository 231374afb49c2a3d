package A0;

/**
 * Stand-in for Jetpack Compose UI text (see README, "Stand-ins"), under the generated name that the
 * files use: TextStyle, here its font size in sp.
 */
public final class I_2 {
    public final float fontSize;

    public I_2(float fontSize) {
        this.fontSize = fontSize;
    }
}
