package t0;

import draganddrop.DragAndDropModifierNode;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * DragAndDropManager, which records the nodes interested in the current session.
 */
public final class DragAndDropManager {
    private final Set<DragAndDropModifierNode> interested = new HashSet<>();

    /** isInterestedTarget. */
    public boolean a(DragAndDropModifierNode node) {
        return interested.contains(node);
    }

    /** registerTargetInterest. */
    public void b(DragAndDropModifierNode node) {
        interested.add(node);
    }
}
