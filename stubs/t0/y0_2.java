package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * TraversableNode.
 */
public interface y0_2 extends DelegatableNode {
    /** traverseKey. */
    Object S();
}
