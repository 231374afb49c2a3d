package quic

import java.nio.ByteBuffer

/**
 * A packet to send: long header for the Initial and Handshake levels, short for 1-RTT, always
 * with a four-byte packet number (RFC 9000, 17).
 */
class Packet(
    private val space: PacketSpace, private val packetNumber: Long, private val frames: List<Frame>,
    private val dcid: Number, private val scid: Number, private val version: Int
) {
    fun getPacketSpace() = space

    fun getPacketNumber() = packetNumber

    fun getFrames() = frames

    /** A packet with nothing that asks for an ack has nothing to resend. */
    fun isResolved() = !PacketUtils.isAckEliciting(this)

    /**
     * This must match what generate writes: overhead plus the frames' bytes.
     */
    fun getSize(): Int = overhead(space, dcid, scid) + frames.sumOf { it.bytes.size }

    fun generate(keys: Keys): ByteArray {
        val payload = ByteArray(frames.sumOf { it.bytes.size })
        var position = 0
        for (frame in frames) {
            frame.bytes.copyInto(payload, position)
            position += frame.bytes.size
        }
        // Leaving out the tag makes the buffer exactly the header through the packet number, so
        // array() is the whole header.
        val header = ByteBuffer.allocate(overhead(space, dcid, scid) - TAG)
        val dcidBytes = LongCodec.toBytes(dcid)
        if (space == PacketSpace.App) {
            // 0x40 is the fixed bit, bit 2 carries the key phase, and low bits 3 mean a four-byte
            // packet number.
            header.put((0x40 or (keys.keyPhase shl 2) or 3).toByte())
            header.put(dcidBytes)
        } else {
            // Bits 4 and 5 give the type, 0 for Initial and 2 for Handshake. This gives 0xc3 or
            // 0xe3.
            header.put((0xc3 or ((if (space == PacketSpace.Initial) 0 else 2) shl 4)).toByte())
            header.putInt(version)
            header.put(dcidBytes.size.toByte()).put(dcidBytes)
            val scidBytes = LongCodec.toBytes(scid)
            header.put(scidBytes.size.toByte()).put(scidBytes)
            // The token length is zero, so no token follows.
            if (space == PacketSpace.Initial) header.put(0)
            // The length covers the packet number, payload and tag, as a two-byte varint. It must
            // stay below 0x4000; for example, 1000 payload bytes give 0x43fc.
            header.putShort((0x4000 or (4 + payload.size + TAG)).toShort())
        }
        val pnOffset = header.position()
        header.putInt(packetNumber.toInt())
        val headerBytes = header.array()
        // The unprotected header is the associated data, so sealing must come before header
        // protection is applied.
        val sealed = keys.seal(packetNumber, headerBytes, payload)
        // With a four-byte packet number, the sample starts right at the ciphertext. The 16-byte
        // tag makes sure there are always 16 bytes.
        val mask = keys.mask(sealed.copyOfRange(0, 16))
        // Short headers mask their low five bits, long headers their low four.
        headerBytes[0] = (headerBytes[0].toInt() xor (mask[0].toInt() and if (space == PacketSpace.App) 0x1f else 0x0f)).toByte()
        for (i in 0 until 4) headerBytes[pnOffset + i] = (headerBytes[pnOffset + i].toInt() xor mask[1 + i].toInt()).toByte()
        return headerBytes + sealed
    }

    companion object {
        const val TAG = 16

        /** Header, packet number and tag: all that a packet has besides its frames. */
        fun overhead(space: PacketSpace, dcid: Number, scid: Number): Int = when (space) {
            PacketSpace.App -> 1 + LongCodec.encodedLength(dcid) + 4 + TAG
            else -> 1 + 4 + 1 + LongCodec.encodedLength(dcid) + 1 + LongCodec.encodedLength(scid) +
                    (if (space == PacketSpace.Initial) 1 else 0) + 2 + 4 + TAG
        }
    }
}

object PacketUtils {
    @JvmStatic
    fun isAckEliciting(packet: Packet) = packet.getFrames().any { FrameFactory.isAckEliciting(it) }

    /** Only packets that ask for an ack are tracked until they are acked or lost. */
    @JvmStatic
    fun isTrackable(packet: Packet) = isAckEliciting(packet)
}

/** Reads received packets and removes their protection (RFC 9000, 17; RFC 9001, 5.4). */
object PacketParser {
    /** This side's connection ids have four bytes. */
    private const val LOCAL_ID_LENGTH = 4

    /** Packets without the fixed bit are not QUIC version 1 packets. */
    fun shouldDiscard(firstByte: Byte) = firstByte.toInt() and 0x40 == 0

    /** The level of a packet; reads the version of a long header. Null for other packet types. */
    fun parseLevel(firstByte: Byte, version: Int, reader: ByteBuffer): PacketSpace? {
        // A clear top bit means a short header.
        if (firstByte.toInt() and 0x80 == 0) return PacketSpace.App
        // A version other than this connection's gives null.
        if (reader.remaining() < 4 || reader.getInt() != version) return null
        return when ((firstByte.toInt() shr 4) and 3) {
            0 -> PacketSpace.Initial
            2 -> PacketSpace.Handshake
            else -> null
        }
    }

    /** The destination id of a packet, to this side. */
    fun parseDcid(space: PacketSpace, reader: ByteBuffer): Number? = try {
        // Short headers carry no id length, so the local length of four bytes is assumed.
        val length = if (space == PacketSpace.App) LOCAL_ID_LENGTH else reader.get().toInt() and 0xff
        LongCodec.toNumber(ByteArray(length).also { reader.get(it) })
    } catch (throwable: Throwable) {
        null
    }

    fun parseInitialPacket(input: ByteBuffer, dcid: Number, firstByte: Byte, headerStart: Int, version: Int, keys: Keys, largestPn: Long) =
        parseLongHeader(PacketSpace.Initial, input, dcid, firstByte, headerStart, keys, largestPn)

    fun parseHandshakePacket(input: ByteBuffer, dcid: Number, firstByte: Byte, headerStart: Int, version: Int, keys: Keys, largestPn: Long) =
        parseLongHeader(PacketSpace.Handshake, input, dcid, firstByte, headerStart, keys, largestPn)

    fun parseShortHeaderPacket(input: ByteBuffer, dcid: Number, firstByte: Byte, headerStart: Int, version: Int, keys: Keys, largestPn: Long): PacketHeader? {
        val end = input.limit()
        return unprotect(PacketSpace.App, input, dcid, null, headerStart, input.position(), end, keys, largestPn)
    }

    private fun parseLongHeader(space: PacketSpace, input: ByteBuffer, dcid: Number, firstByte: Byte, headerStart: Int, keys: Keys, largestPn: Long): PacketHeader? {
        val scid = LongCodec.toNumber(ByteArray(input.get().toInt() and 0xff).also { input.get(it) })
        if (space == PacketSpace.Initial) {
            val tokenLength = LongCodec.readVarInt(input)
            // The token is skipped unread.
            input.position(input.position() + tokenLength)
        }
        val length = LongCodec.readVarInt(input)
        val pnOffset = input.position()
        val end = pnOffset + length
        // a failure below leaves the reader at the next coalesced packet
        input.position(end)
        return unprotect(space, input, dcid, scid, headerStart, pnOffset, end, keys, largestPn)
    }

    private fun unprotect(
        space: PacketSpace, input: ByteBuffer, dcid: Number, scid: Number?, headerStart: Int, pnOffset: Int,
        end: Int, keys: Keys, largestPn: Long
    ): PacketHeader {
        val packet = ByteArray(end - headerStart)
        input.duplicate().position(headerStart).get(packet)
        input.position(end)
        val offset = pnOffset - headerStart
        // The sample always starts four bytes after the packet number offset, whatever the packet
        // number length turns out to be.
        val mask = keys.mask(packet.copyOfRange(offset + 4, offset + 20))
        packet[0] = (packet[0].toInt() xor (mask[0].toInt() and if (space == PacketSpace.App) 0x1f else 0x0f)).toByte()
        // The length can only be read once the first byte is unmasked.
        val pnLength = (packet[0].toInt() and 3) + 1
        var truncated = 0L
        for (i in 0 until pnLength) {
            packet[offset + i] = (packet[offset + i].toInt() xor mask[1 + i].toInt()).toByte()
            truncated = (truncated shl 8) or (packet[offset + i].toLong() and 0xff)
        }
        val packetNumber = decodePacketNumber(largestPn, truncated, pnLength * 8)
        val header = packet.copyOf(offset + pnLength)
        val payload = packet.copyOfRange(offset + pnLength, packet.size)
        val phase = (packet[0].toInt() shr 2) and 1
        // A flipped phase bit means the peer has moved to the next keys. They are derived and
        // returned so that the caller can adopt them once the packet has opened.
        if (space == PacketSpace.App && phase != keys.keyPhase) {
            val next = KeyFactory.computeKeyUpdate(1, keys)
            return PacketHeader(space, packetNumber, next.open(packetNumber, header, payload), dcid, scid, next)
        }
        return PacketHeader(space, packetNumber, keys.open(packetNumber, header, payload), dcid, scid, null)
    }

    /** RFC 9000, A.3. */
    private fun decodePacketNumber(largest: Long, truncated: Long, bits: Int): Long {
        // The nearest value to largest plus 1 that ends in the truncated bits is chosen. For
        // example, largest 510 with truncated 1 of 8 bits gives candidate 257, more than half a
        // window below 511, so the result is 513.
        val expected = largest + 1
        val window = 1L shl bits
        val half = window / 2
        val candidate = (expected and (window - 1).inv()) or truncated
        return when {
            candidate <= expected - half && candidate < (1L shl 62) - window -> candidate + window
            candidate > expected + half && candidate >= window -> candidate - window
            else -> candidate
        }
    }
}
