/*
 * Callbacks a drop target receives over one drag session: start, moves, exit, a drop that returns
 * a boolean, and end or cancel.
 */
package draganddrop;

public interface DragAndDropTarget {
    void onCancel(DragAndDropEvent dragAndDropEvent);

    boolean onDrop(DragAndDropEvent dragAndDropEvent);

    void onEnded(DragAndDropEvent dragAndDropEvent);

    void onExit(DragAndDropEvent dragAndDropEvent);

    void onMoved(DragAndDropEvent dragAndDropEvent);

    void onStart(DragAndDropEvent dragAndDropEvent);
}
