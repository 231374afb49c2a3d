package t0;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * TraversableNodeKt.
 */
public final class z0_2 {
    private z0_2() {
    }

    /**
     * traverseDescendants: visits, depth first, the descendants of the node that are of its class
     * and have its traverse key; the visitor's action skips a subtree or ends the traversal.
     */
    public static void e(y0_2 node, Function1 visitor) {
        visit(node, node.i0(), visitor);
    }

    private static boolean visit(y0_2 start, U.i_2.c_2 parent, Function1 visitor) {
        for (U.i_2.c_2 child : parent.getChildren()) {
            x0_2 action = x0_2.ContinueTraversal;
            if (child.getClass() == start.getClass() && ((y0_2) child).S().equals(start.S())) {
                action = (x0_2) visitor.invoke(child);
            }
            if (action == x0_2.CancelTraversal) {
                return false;
            }
            if (action == x0_2.ContinueTraversal && !visit(start, child, visitor)) {
                return false;
            }
        }
        return true;
    }
}
