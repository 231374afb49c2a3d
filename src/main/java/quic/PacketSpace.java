/*
 * Lists the three packet number spaces and exposes them as one array built once in the static
 * initializer.
 */
package quic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum PacketSpace {
    Initial,
    Handshake,
    App;

    private static final EnumEntries entryList;
    public static final PacketSpace.Companion companion = new PacketSpace.Companion((DefaultConstructorMarker)null);
    private static final PacketSpace[] valueArray;

    static {
        entryList = EnumEntriesKt.enumEntries(values());
        // Built once from the entries; getValueArray and Companion.getValues hand out this same
        // array, not a copy, so writes to it are seen by every caller.
        valueArray = (PacketSpace[]) getEntryList().toArray(new PacketSpace[0]);
    }

    public static final PacketSpace[] getValueArray() {
        return valueArray;
    }

    public static EnumEntries getEntryList() {
        return entryList;
    }

    public static final class Companion {
        public final PacketSpace[] getValues() {
            return PacketSpace.getValueArray();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
