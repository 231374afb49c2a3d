/*
 * Helpers for drag-and-drop nodes: a bounds test, an enter dispatch and a tree walk. Each public
 * method delegates to a private one.
 */
package draganddrop;

import L0.r_2;

import kotlin.jvm.functions.Function1;

import r0.s_2;
import r0.t_2;

import t0.k_2;
import t0.x0_2;
import t0.y0_2;
import t0.z0_2;

public abstract class DragAndDropUtils {
    public static final boolean isInBounds(DragAndDropModifierNode dragAndDropModifierNode, long position) {
        return containsPosition(dragAndDropModifierNode, position);
    }

    public static final void dispatchEnter(DragAndDropTarget dragAndDropTarget, DragAndDropEvent dragAndDropEvent) {
        dispatchDrag(dragAndDropTarget, dragAndDropEvent);
    }

    public static final void traverseDescendants(y0_2 node, Function1 visitor) {
        traverseNode(node, visitor);
    }

    /**
     * Returns false when i0().D1() or the coordinates' Z() is false. Otherwise the test is
     * inclusive on all four edges: with left 10 and width 20, x values of 10 and 30 pass and 30.5
     * fails.
     */
    private static final boolean containsPosition(DragAndDropModifierNode dragAndDropModifierNode, long position) {
        boolean contains = false;
        if (!dragAndDropModifierNode.i0().D1()) {
            return false;
        }
        s_2 coordinates = k_2.k(dragAndDropModifierNode).l();
        if (!coordinates.Z()) {
            return false;
        }
        long size = coordinates.B();
        int width = r_2.g(size);
        int height = r_2.f(size);
        long topLeft = t_2.e(coordinates);
        float left = a0.g_2.m(topLeft);
        float top = a0.g_2.n(topLeft);
        float bottom = height + top;
        float x = a0.g_2.m(position);
        if (left <= x && x <= width + left) {
            float y = a0.g_2.n(position);
            if (top <= y && y <= bottom) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Entering is onStart followed at once by onMoved with the same event, so a target entered
     * mid-drag also gets a move for that event.
     */
    private static final void dispatchDrag(DragAndDropTarget dragAndDropTarget, DragAndDropEvent dragAndDropEvent) {
        dragAndDropTarget.onStart(dragAndDropEvent);
        dragAndDropTarget.onMoved(dragAndDropEvent);
    }

    /**
     * The visitor sees node first. Only a ContinueTraversal result lets z0_2.e go on with the same
     * visitor, so SkipSubtreeAndContinueTraversal and CancelTraversal both stop at node here.
     */
    private static final void traverseNode(y0_2 node, Function1 visitor) {
        if (((x0_2) visitor.invoke(node)) == x0_2.ContinueTraversal) {
            z0_2.e(node, visitor);
        }
    }
}
