package app.ui.activity;

/**
 * Declared order sets the ordinals; reordering changes values() and entries.
 */
public enum LoadState {
    Initializing, Loading, Finished;

    /**
     * Built once from values(), so it keeps the declared order.
     */
    private static final a2.a_2 entries = a2.b_2.a(values());
}
