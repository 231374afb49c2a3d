package quic;

/**
 * A packet as received, its protection removed: its level, number and frames, the connection
 * id it was sent to and the one it came from, and the next keys if it switched to them.
 */
public final class PacketHeader {
    private final PacketSpace level;
    private final long packetNumber;
    /**
     * getFramesBytes returns this array itself, not a copy, so a caller that changes it changes
     * this header's frames.
     */
    private final byte[] framesBytes;
    private final Number dcid;
    private final Number scid;
    /**
     * Null when the packet was read with the keys already in use; hasUpdatedKeys tests for that.
     */
    private final Keys updatedKeys;

    public PacketHeader(PacketSpace level, long packetNumber, byte[] framesBytes, Number dcid, Number scid, Keys updatedKeys) {
        this.level = level;
        this.packetNumber = packetNumber;
        this.framesBytes = framesBytes;
        this.dcid = dcid;
        this.scid = scid;
        this.updatedKeys = updatedKeys;
    }

    public PacketSpace getLevel() {
        return level;
    }

    public long getPacketNumber() {
        return packetNumber;
    }

    public byte[] getFramesBytes() {
        return framesBytes;
    }

    /** The id this packet was sent to: one of this side's. */
    public Number getDcid() {
        return dcid;
    }

    /** The id that answers to this packet go to: the source id of a long header packet. */
    public Number getDestinationConnectionId() {
        return scid;
    }

    public boolean hasUpdatedKeys() {
        return updatedKeys != null;
    }

    public Keys getUpdatedKeys() {
        return updatedKeys;
    }
}
