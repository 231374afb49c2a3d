package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * DelegatableNode, a node of the modifier tree.
 */
public interface DelegatableNode {
    U.i_2.c_2 i0();
}
