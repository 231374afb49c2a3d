/*
 * Routes one drag-and-drop session through a tree of these nodes. traverseForTargets runs at the
 * start: it asks each visited node's callback for a target and stores the answer in currentChild.
 * onMoved then tracks which descendant node lies under the pointer, keeps it in currentTarget, and
 * sends enter, move and exit calls as that changes. onStart, onDrop and onExit go to whichever of
 * the two is set, and onEnded or onCancel reach every stored target before both references are
 * cleared. traverseForTargets passes each node that got a target to the manager's b, and onMoved
 * only picks descendants that the manager's a accepts.
 */
package draganddrop;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import t0.k_2;
import t0.x0_2;
import t0.y0_2;
import t0.z0_2;

public final class DragAndDropTargetNode extends U.i_2.c_2 implements y0_2, DragAndDropModifierNode {
    public static final Keys Companion = new Keys(null);
    public static final int NodeKind;
    /**
     * Called with the start event. Its result becomes this node's currentChild, and a null result
     * means the node takes no part in the session.
     */
    private final Function1 callback;
    /**
     * This node's own target for the current session; it must be null when a session starts.
     */
    private DragAndDropTarget currentChild;
    /**
     * The descendant node that last received enter or move calls from onMoved, or null while the
     * pointer is over this node's own area.
     */
    private DragAndDropModifierNode currentTarget;

    private final Object sharedData = Keys.EmptyHolder.INSTANCE;

    static {
        NodeKind = 8;
    }

    public DragAndDropTargetNode(Function1 function1) {
        this.callback = function1;
    }

    // accessors used by the traversal callbacks
    public static final Function1 getCallback(DragAndDropTargetNode node) {
        return node.callback;
    }

    public static final DragAndDropTarget getCurrentChild(DragAndDropTargetNode node) {
        return node.currentChild;
    }

    public static final void setTarget(DragAndDropTargetNode node, DragAndDropModifierNode target) {
        node.currentTarget = target;
    }

    public static final void setCurrentChild(DragAndDropTargetNode node, DragAndDropTarget child) {
        node.currentChild = child;
    }

    /**
     * Drops both session references, so a later session starts with currentChild null.
     */
    @Override
    public void H1() {
        this.currentChild = null;
        this.currentTarget = null;
    }

    @Override
    public Object S() {
        return this.sharedData;
    }

    /**
     * Returns true when at least one visited node accepted. Example: if three visited nodes'
     * callbacks return null, a target and null, only the second node stores a target and is passed
     * to the manager, and the result is true.
     */
    public boolean traverseForTargets(final DragAndDropEvent dragAndDropEvent) {
        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        DragAndDropUtils.traverseDescendants(this, new Function1<DragAndDropTargetNode, x0_2>() {
            @Override
            public x0_2 invoke(DragAndDropTargetNode dragAndDropTargetNode) {
                // A node for which D1() is false is skipped together with its whole subtree.
                if (!dragAndDropTargetNode.D1()) {
                    return x0_2.SkipSubtreeAndContinueTraversal;
                }
                DragAndDropTarget currentChild = getCurrentChild(dragAndDropTargetNode);
                if (currentChild != null) {
                    // A target left over from an earlier session is reported through q0.a_2.b.
                    q0.a_2.b("DragAndDropTarget self reference must be null at the start of a drag and drop session");
                }
                // Each node's own callback decides for that node, and every callback gets the same
                // event.
                setCurrentChild(dragAndDropTargetNode, (DragAndDropTarget) getCallback(dragAndDropTargetNode).invoke(dragAndDropEvent));
                boolean hasTarget = getCurrentChild(dragAndDropTargetNode) != null;
                if (hasTarget) {
                    k_2.l(DragAndDropTargetNode.this).getDragAndDropManager().b(dragAndDropTargetNode);
                }
                // OR-ing keeps the result true once any node has accepted, whatever later nodes
                // return.
                booleanRef.element = booleanRef.element || hasTarget;
                return x0_2.ContinueTraversal;
            }
        });
        return booleanRef.element;
    }

    @Override
    public void onCancel(final DragAndDropEvent dragAndDropEvent) {
        endSession(target -> target.onCancel(dragAndDropEvent));
    }

    @Override
    public void onEnded(final DragAndDropEvent dragAndDropEvent) {
        endSession(target -> target.onEnded(dragAndDropEvent));
    }

    /**
     * Tells every node's target that the session is over and clears both references. This leaves
     * currentChild null, as the next traverseForTargets requires.
     */
    private void endSession(final Consumer<DragAndDropTarget> tell) {
        DragAndDropUtils.traverseDescendants(this, new Function1<DragAndDropTargetNode, x0_2>() {
            @Override
            public x0_2 invoke(DragAndDropTargetNode dragAndDropTargetNode) {
                // Here the check is on i0().D1(). A node that fails it, and its subtree with it,
                // keeps its references.
                if (!dragAndDropTargetNode.i0().D1()) {
                    return x0_2.SkipSubtreeAndContinueTraversal;
                }
                DragAndDropTarget currentChild = getCurrentChild(dragAndDropTargetNode);
                if (currentChild != null) {
                    tell.accept(currentChild);
                }
                setCurrentChild(dragAndDropTargetNode, null);
                // Clearing currentTarget as well means the next onMoved finds no old descendant to
                // exit.
                setTarget(dragAndDropTargetNode, null);
                return x0_2.ContinueTraversal;
            }
        });
    }

    @Override
    public void onExit(DragAndDropEvent dragAndDropEvent) {
        // Both this node's own target and the descendant under the pointer exit; the descendant
        // is forgotten.
        DragAndDropTarget dragAndDropTarget = this.currentChild;
        if (dragAndDropTarget != null) {
            dragAndDropTarget.onExit(dragAndDropEvent);
        }
        DragAndDropTarget dragAndDropTarget2 = this.currentTarget;
        if (dragAndDropTarget2 != null) {
            dragAndDropTarget2.onExit(dragAndDropEvent);
        }
        this.currentTarget = null;
    }

    @Override
    public boolean onDrop(DragAndDropEvent dragAndDropEvent) {
        // The descendant under the pointer takes the drop ahead of this node's own target, and
        // with neither set the drop is refused. Example: with currentTarget null and currentChild
        // set, the result is currentChild's answer.
        DragAndDropTarget dragAndDropTarget = this.currentTarget;
        if (dragAndDropTarget == null) {
            dragAndDropTarget = this.currentChild;
            if (dragAndDropTarget == null) {
                return false;
            }
        }
        return dragAndDropTarget.onDrop(dragAndDropEvent);
    }

    @Override
    public void onStart(DragAndDropEvent dragAndDropEvent) {
        // The opposite preference from onDrop: this node's own target starts if there is one,
        // otherwise the descendant under the pointer does.
        DragAndDropTarget dragAndDropTarget = this.currentChild;
        if (dragAndDropTarget == null) {
            DragAndDropTarget dragAndDropTarget2 = this.currentTarget;
            if (dragAndDropTarget2 != null) {
                dragAndDropTarget2.onStart(dragAndDropEvent);
                return;
            }
            return;
        }
        dragAndDropTarget.onStart(dragAndDropEvent);
    }

    @Override
    public void onMoved(final DragAndDropEvent dragAndDropEvent) {
        DragAndDropModifierNode dragAndDropTarget = this.currentTarget;
        DragAndDropModifierNode newTarget;
        // keep the current target while the drag stays inside it
        if (dragAndDropTarget != null && DragAndDropUtils.isInBounds(dragAndDropTarget, DragAndDropEventKt.positionOf(dragAndDropEvent))) {
            newTarget = dragAndDropTarget;
        } else {
            y0_2 found;
            // When i0().D1() is false no search runs and newTarget becomes null.
            if (!i0().D1()) {
                found = null;
            } else {
                final Ref.ObjectRef match = new Ref.ObjectRef();
                // Picks the first child visited by z0_2.e that the manager's a accepts and that
                // contains the event position. CancelTraversal stops the walk at that match.
                z0_2.e(this, new Function1<y0_2, x0_2>() {
                    @Override
                    public x0_2 invoke(y0_2 child) {
                        // The cast requires every node this walk visits to be a
                        // DragAndDropTargetNode.
                        DragAndDropTargetNode dragAndDropTargetNode = (DragAndDropTargetNode) child;
                        if (k_2.l(DragAndDropTargetNode.this).getDragAndDropManager().a(dragAndDropTargetNode) && DragAndDropUtils.isInBounds(dragAndDropTargetNode, DragAndDropEventKt.positionOf(dragAndDropEvent))) {
                            match.element = child;
                            return x0_2.CancelTraversal;
                        }
                        return x0_2.ContinueTraversal;
                    }
                });
                found = (y0_2) match.element;
            }
            newTarget = (DragAndDropModifierNode) found;
        }
        // Five cases follow from the old and new descendants: new null with old set; both set but
        // different; both the same node; both null; and new set with old null, which is the else
        // branch.
        if (newTarget == null || dragAndDropTarget != null) {
            // The pointer left the descendant. This node's own target is entered again before the
            // old descendant exits.
            if (newTarget == null && dragAndDropTarget != null) {
                DragAndDropTarget dragAndDropTarget2 = this.currentChild;
                if (dragAndDropTarget2 != null) {
                    DragAndDropUtils.dispatchEnter(dragAndDropTarget2, dragAndDropEvent);
                }
                dragAndDropTarget.onExit(dragAndDropEvent);
            } else if (!Intrinsics.areEqual(newTarget, dragAndDropTarget)) {
                if (newTarget != null) {
                    DragAndDropUtils.dispatchEnter(newTarget, dragAndDropEvent);
                }
                if (dragAndDropTarget != null) {
                    dragAndDropTarget.onExit(dragAndDropEvent);
                }
            } else if (newTarget != null) {
                newTarget.onMoved(dragAndDropEvent);
            } else {
                DragAndDropTarget dragAndDropTarget3 = this.currentChild;
                if (dragAndDropTarget3 != null) {
                    dragAndDropTarget3.onMoved(dragAndDropEvent);
                }
            }
        } else {
            // The pointer entered a descendant from this node's own area. The descendant is
            // entered first, then this node's own target exits.
            DragAndDropUtils.dispatchEnter(newTarget, dragAndDropEvent);
            DragAndDropTarget dragAndDropTarget4 = this.currentChild;
            if (dragAndDropTarget4 != null) {
                dragAndDropTarget4.onExit(dragAndDropEvent);
            }
        }
        // Stored for the next onMoved and for onStart, onDrop and onExit.
        this.currentTarget = newTarget;
    }

    /**
     * Holds only the EmptyHolder instance that S() returns.
     */
    public static final class Keys {
        public Keys(DefaultConstructorMarker marker) {
            this();
        }

        private Keys() {
        }

        private static final class EmptyHolder {
            public static final EmptyHolder INSTANCE = new EmptyHolder();
        }
    }
}
