/*
 * Three load phases, declared in the order Initializing, Loading, Finished, which fixes their
 * ordinals.
 */
package app.ui.activity;

public enum LoadState {
    Initializing, Loading, Finished;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
