package r0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * MeasurePolicy, here the way a node lays out its children: as a column, a row or a box
 * (I.Node.COLUMN, ROW, BOX).
 */
public final class E_2 {
    public final int orientation;

    public E_2(int orientation) {
        this.orientation = orientation;
    }
}
