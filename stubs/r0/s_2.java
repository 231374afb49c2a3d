package r0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * LayoutCoordinates: a rectangle placed in the window.
 */
public final class s_2 {
    final int left;
    final int top;
    private final int width;
    private final int height;

    public s_2(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** isAttached. */
    public boolean Z() {
        return true;
    }

    /** size, an IntSize. */
    public long B() {
        return ((long) width << 32) | (height & 0xffffffffL);
    }
}
