/*
 * Handshake stages in progression order; isBefore compares ordinals, so the declaration order
 * decides which stage comes before another.
 */
package quic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.Intrinsics;

public enum HandshakeState {
    Initial,
    HasHandshakeKeys,
    HasAppKeys,
    Confirmed;

    public final boolean isBefore(HandshakeState proposedState) {
        Intrinsics.checkNotNullParameter(proposedState, "proposedState");
        return this.ordinal() < proposedState.ordinal();
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
