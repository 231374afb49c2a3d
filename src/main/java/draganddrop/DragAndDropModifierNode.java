package draganddrop;

/**
 * A node of the modifier tree that takes part in drag and drop sessions.
 */
public interface DragAndDropModifierNode extends t0.DelegatableNode, DragAndDropTarget {
}
