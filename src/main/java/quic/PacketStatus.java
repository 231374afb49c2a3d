package quic;

import java.util.Objects;

/** A packet that was sent, when, and its size in bytes. */
public final class PacketStatus {
    private final Packet packet;
    private final long sentTime;
    private final int size;

    public PacketStatus(Packet packet, long sentTime, int size) {
        this.packet = packet;
        this.sentTime = sentTime;
        this.size = size;
    }

    public Packet getPacket() {
        return packet;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        // Packets compare by identity, so statuses of two equal but distinct Packet objects are
        // unequal. hashCode agrees, since one object always gives one hash.
        return other instanceof PacketStatus && packet == ((PacketStatus) other).packet
                && sentTime == ((PacketStatus) other).sentTime && size == ((PacketStatus) other).size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packet, sentTime, size);
    }
}
