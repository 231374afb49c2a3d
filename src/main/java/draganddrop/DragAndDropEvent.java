package draganddrop;

import android.view.DragEvent;

/**
 * An event of a drag and drop session: Android's DragEvent.
 */
public final class DragAndDropEvent {
    private final DragEvent dragEvent;

    public DragAndDropEvent(DragEvent dragEvent) {
        this.dragEvent = dragEvent;
    }

    public DragEvent getDragEvent() {
        return dragEvent;
    }
}
