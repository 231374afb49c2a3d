package quic

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong

/**
 * The frames waiting to be sent at one level, lost ones again among them, and the packets that
 * carry them, numbered from 0.
 */
class SentPacketSpace {
    private companion object {
        const val ACK_ROOM = 64
    }

    private val frames = ConcurrentLinkedQueue<Frame>()
    private val nextPacketNumber = AtomicLong(0)
    private lateinit var space: PacketSpace
    private lateinit var acks: AckRangeTracker
    private var version = 1
    /**
     * Until attach is called, assemble always gives null.
     */
    private var canSend: () -> Boolean = { false }

    /** Joins the space to its level, its received packets to ack, and whether its keys are there. */
    fun attach(space: PacketSpace, acks: AckRangeTracker, version: Int, canSend: () -> Boolean) {
        this.space = space
        this.acks = acks
        this.version = version
        this.canSend = canSend
    }

    fun addFrame(frame: Frame) {
        frames.add(frame)
    }

    fun clear() = frames.clear()

    /**
     * A packet of what waits here that fits the bytes available in the datagram, its ack-eliciting
     * frames within the congestion window; null when there is nothing to send.
     */
    fun assemble(remaining: Int, available: Int, local: Number, peer: Number): Packet? {
        if (!canSend()) return null
        // budget is what the frames may take once the packet's header is counted.
        val budget = available - Packet.overhead(space, peer, local)
        if (budget <= 0) return null
        // The number is taken, at incrementAndGet, only when a packet is returned, so a call that
        // sends nothing uses none.
        val packetNumber = nextPacketNumber.get()
        val content = mutableListOf<Frame>()
        // room is kept for an ack; one goes out with what is sent, or alone when it is due
        var size = ACK_ROOM
        var window = remaining
        while (true) {
            val next = frames.peek() ?: break
            val length = next.bytes.size
            // Frames leave in queue order: the first one that does not fit ends the packet, even
            // when later ones would fit. Only ack-eliciting frames count against the window.
            if (size + length > budget || (FrameFactory.isAckEliciting(next) && length > window)) break
            frames.poll()
            content.add(next)
            size += length
            if (FrameFactory.isAckEliciting(next)) window -= length
        }
        // size now counts just the frames, so the ack may use the room kept for it and whatever
        // the frames left.
        size -= ACK_ROOM
        if (content.isNotEmpty() || acks.shouldSendAck(space)) {
            acks.buildAckFrame(packetNumber) { bytes -> (bytes as ByteArray).size + size <= budget }?.let {
                // The ack always goes first in the packet.
                content.add(0, it)
                size += it.bytes.size
            }
        }
        if (content.isEmpty()) return null
        // a client's Initial datagram is padded to 1200 bytes (RFC 9000, 14.1)
        if (space == PacketSpace.Initial && content.any { FrameFactory.isAckEliciting(it) }) {
            // With 1500 bytes available, 50 of overhead and 300 of frames, 850 bytes of padding
            // make the packet 1200.
            val padding = minOf(1200, available) - Packet.overhead(space, peer, local) - size
            if (padding > 0) content.add(FrameFactory.createPadding(padding))
        }
        nextPacketNumber.incrementAndGet()
        return Packet(space, packetNumber, content, peer, local, version)
    }
}

/**
 * The crypto stream of one level: sends the client's handshake messages in CRYPTO frames, and
 * hands the server's, in order and whole, to the TLS engine.
 */
class CryptoSender(
    private val maxDatagramSize: Int, private val space: PacketSpace, private val tlsEngine: tls.TlsEngine,
    private val sentPacketSpace: SentPacketSpace
) {
    private var sendOffset = 0L
    private var readOffset = 0L
    private val received = java.util.TreeMap<Long, ByteArray>()
    private var pending = ByteArray(0)

    @Synchronized
    fun addMessage(message: tls.HandshakeMessage) {
        // Frames hold at most maxDatagramSize - 100 bytes. With 1200, a 2500-byte message goes out
        // as frames of 1100, 1100 and 300 bytes, at offsets following on.
        val chunk = maxDatagramSize - 100
        var start = 0
        while (start < message.bytes.size) {
            val end = minOf(start + chunk, message.bytes.size)
            sentPacketSpace.addFrame(FrameFactory.createCrypto(sendOffset, message.bytes.copyOfRange(start, end)))
            sendOffset += end - start
            start = end
        }
    }

    @Synchronized
    fun receive(frame: Frame.CryptoFrame) {
        // Data that was wholly read already is dropped.
        if (frame.offset + frame.data.size <= readOffset) return
        received[frame.offset] = frame.data
        while (true) {
            val entry = received.floorEntry(readOffset) ?: break
            received.remove(entry.key)
            val skip = (readOffset - entry.key).toInt()
            if (skip >= entry.value.size) continue
            pending += entry.value.copyOfRange(skip, entry.value.size)
            readOffset += entry.value.size - skip
        }
        // only whole handshake messages: a type byte and a three-byte length, then the body
        var whole = 0
        while (pending.size - whole >= 4) {
            // The length is 24 bits, big-endian: bytes 00 01 2C give 300, a message of 304 bytes
            // with its header.
            val length = ((pending[whole + 1].toInt() and 0xff) shl 16) or ((pending[whole + 2].toInt() and 0xff) shl 8) or
                    (pending[whole + 3].toInt() and 0xff)
            if (pending.size - whole < 4 + length) break
            whole += 4 + length
        }
        // A partial message stays in pending until the rest of it arrives.
        if (whole == 0) return
        val messages = pending.copyOf(whole)
        pending = pending.copyOfRange(whole, pending.size)
        val level = when (space) {
            PacketSpace.Initial -> tls.TlsEngine.Level.Initial
            PacketSpace.Handshake -> tls.TlsEngine.Level.Handshake
            PacketSpace.App -> tls.TlsEngine.Level.App
        }
        tlsEngine.received(java.nio.ByteBuffer.wrap(messages), level)
    }

    @Synchronized
    fun finish() {
        received.clear()
        pending = ByteArray(0)
    }
}

/**
 * Probe timeout (RFC 9002, 6.2): when the ack-eliciting packets of a level stay unacked past the
 * probe timeout, the oldest one's frames are sent again.
 */
class LossDetector(
    private val maxDatagramSize: Int, private val space: PacketSpace, private val sentPacketSpace: SentPacketSpace,
    private val acks: AckRangeTracker
) {
    private val outstanding = java.util.concurrent.ConcurrentSkipListMap<Long, PacketStatus>()

    fun packetSent(status: PacketStatus) {
        outstanding[status.packet.getPacketNumber()] = status
    }

    fun packetsAcked(ranges: LongArray) {
        var i = 0
        while (i < ranges.size) {
            // Ranges come in pairs, largest then smallest, both included: [10, 7, 4, 2] clears 7
            // to 10 and 2 to 4.
            outstanding.subMap(ranges[i + 1], true, ranges[i], true).clear()
            i += 2
        }
    }

    /**
     * Sends the oldest unacked packet's frames again once it is older than the probe timeout, and
     * gives that packet, which no longer counts as in flight; null when none is due.
     */
    fun probe(now: Long, probeTimeout: Int): PacketStatus? {
        val oldest = outstanding.firstEntry()?.value ?: return null
        // Only the oldest packet is looked at, so each call gives at most one.
        if (now - oldest.sentTime < probeTimeout) return null
        outstanding.remove(oldest.packet.getPacketNumber())
        // Frames that elicit no ack, and PING frames, are not queued again.
        oldest.packet.getFrames().filter { FrameFactory.isAckEliciting(it) && it.type != FrameType.PingFrame }
            .forEach { sentPacketSpace.addFrame(it) }
        return oldest
    }

    fun clear() = outstanding.clear()
}
