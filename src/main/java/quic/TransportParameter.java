/*
 * Lists the QUIC transport parameter identifiers, each constant holding the numeric ID carried on
 * the wire, which getValue returns.
 */
package quic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TransportParameter {
    ORIGINAL_DESTINATION_CID(0),
    MAX_IDLE_TIMEOUT(1),
    STATELESS_RESET_TOKEN(2),
    MAX_UDP_PAYLOAD_SIZE(3),
    INITIAL_MAX_DATA(4),
    INITIAL_MAX_STREAM_DATA_BIDI_LOCAL(5),
    INITIAL_MAX_STREAM_DATA_BIDI_REMOTE(6),
    INITIAL_MAX_STREAM_DATA_UNI(7),
    INITIAL_MAX_STREAMS_BIDI(8),
    INITIAL_MAX_STREAMS_UNI(9),
    ACK_DELAY_EXPONENT(10),
    MAX_ACK_DELAY(11),
    DISABLE_ACTIVE_MIGRATION(12),
    PREFERRED_ADDRESS(13),
    ACTIVE_CONNECTION_ID_LIMIT(14),
    INITIAL_SOURCE_CID(15),
    RETRY_SOURCE_CID(16),
    VERSION_INFORMATION(17),
    MAX_DATAGRAM_FRAME_SIZE(32),
    /**
     * The hex literal has its top bit set, so as a Java int this ID is negative.
     */
    MIN_ACK_DELAY(0xff04de1b);

    /**
     * Holds all constants in declaration order; it is a list, not a lookup keyed by ID.
     */
    private static final EnumEntries BY_ID = EnumEntriesKt.enumEntries(values());
    private final int value;
    TransportParameter(final int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
