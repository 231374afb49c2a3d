package t0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * Owner, the root that holds the drag and drop manager.
 */
public final class Owner {
    private final DragAndDropManager dragAndDropManager = new DragAndDropManager();

    public DragAndDropManager getDragAndDropManager() {
        return dragAndDropManager;
    }
}
