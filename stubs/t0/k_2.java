package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * DelegatableNodeKt.
 */
public final class k_2 {
    private k_2() {
    }

    /** requireLayoutNode. */
    public static LayoutNode k(DelegatableNode node) {
        // No null check, unlike Compose.
        return node.i0().getLayoutNode();
    }

    /** requireOwner. */
    public static Owner l(DelegatableNode node) {
        Owner owner = node.i0().getOwner();
        if (owner == null) {
            throw new IllegalStateException("This node does not have an owner.");
        }
        return owner;
    }
}
