package draganddrop;

public final class DragAndDropEventKt {
    private DragAndDropEventKt() {
    }

    /**
     * The event's position in the window, as an Offset: x in the high half, y in the low.
     */
    public static long positionOf(DragAndDropEvent event) {
        return ((long) Float.floatToRawIntBits(event.getDragEvent().getX()) << 32)
                | (Float.floatToRawIntBits(event.getDragEvent().getY()) & 0xffffffffL);
    }
}
