package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * TraversableNode.Companion.TraverseDescendantsAction.
 */
public enum x0_2 {
    ContinueTraversal, SkipSubtreeAndContinueTraversal, CancelTraversal
}
