package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * LayoutNode, the layout that places a modifier node.
 */
public final class LayoutNode {
    private final r0.s_2 coordinates;

    public LayoutNode(r0.s_2 coordinates) {
        this.coordinates = coordinates;
    }

    /** coordinates. */
    public r0.s_2 l() {
        // Fixed at construction, unlike in Compose.
        return coordinates;
    }
}
