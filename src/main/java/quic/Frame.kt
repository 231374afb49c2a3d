package quic

import java.nio.ByteBuffer

enum class FrameType {
    PaddingFrame, PingFrame, AckFrame, ResetStreamFrame, StopSendingFrame, CryptoFrame, NewTokenFrame,
    StreamFrame, MaxDataFrame, MaxStreamDataFrame, MaxStreamsFrame, DataBlockedFrame,
    StreamDataBlockedFrame, StreamsBlockedFrame, NewConnectionIdFrame, RetireConnectionIdFrame,
    PathChallengeFrame, PathResponseFrame, ConnectionCloseFrame, HandshakeDoneFrame
}

/** A QUIC frame: its type and its wire bytes; the classes within are the frames as read. */
open class Frame(val type: FrameType, val bytes: ByteArray) {

    class AckFrame(bytes: ByteArray, val largestAcked: Long, val ackDelay: Int, val ackRanges: LongArray) :
        Frame(FrameType.AckFrame, bytes)

    class CryptoFrame(bytes: ByteArray, val offset: Long, val data: ByteArray) : Frame(FrameType.CryptoFrame, bytes)

    class StreamFrame(bytes: ByteArray, val streamId: Int, val offset: Long, val data: ByteArray, val isFinal: Boolean) :
        Frame(FrameType.StreamFrame, bytes)

    class MaxDataFrame(bytes: ByteArray, val maxData: Long) : Frame(FrameType.MaxDataFrame, bytes)

    /** MAX_STREAM_DATA: the limit of one stream. */
    class StreamControlFrame(bytes: ByteArray, val streamId: Int, val maxData: Long) :
        Frame(FrameType.MaxStreamDataFrame, bytes)

    class MaxStreamsFrame(bytes: ByteArray, val maxStreams: Long, val isBidirectional: Boolean) :
        Frame(FrameType.MaxStreamsFrame, bytes)

    class ResetStreamFrame(bytes: ByteArray, val streamId: Int, val errorCode: Long, val finalSize: Long) :
        Frame(FrameType.ResetStreamFrame, bytes)

    class StopSendingFrame(bytes: ByteArray, val streamId: Int, val errorCode: Long) :
        Frame(FrameType.StopSendingFrame, bytes)

    class NewConnectionIdFrame(
        bytes: ByteArray, val sequenceNumber: Int, val retirePriorTo: Int, val connectionId: Number,
        val statelessResetToken: ByteArray
    ) : Frame(FrameType.NewConnectionIdFrame, bytes)

    class RetireConnectionIdFrame(bytes: ByteArray, val sequenceNumber: Int) :
        Frame(FrameType.RetireConnectionIdFrame, bytes)

    class PathChallengeFrame(bytes: ByteArray, private val data: ByteArray) : Frame(FrameType.PathChallengeFrame, bytes) {
        fun getData() = data
    }

    /** CONNECTION_CLOSE: type 28 for transport errors, 29 for the application's. */
    class ConnectionCloseFrame(bytes: ByteArray, private val frameType: Int, private val errorCode: Long, private val reasonPhrase: String?) :
        Frame(FrameType.ConnectionCloseFrame, bytes) {
        fun hasTransportError() = frameType == 28
        fun hasApplicationProtocolError() = frameType == 29
        /**
         * An error code of 0 counts as no error, whatever the frame type.
         */
        fun hasError() = errorCode != 0L
        fun getErrorCode() = errorCode
        fun hasReasonPhrase() = !reasonPhrase.isNullOrEmpty()
        fun getReasonPhrase() = reasonPhrase
        /** Errors 0x100 to 0x1ff carry a TLS alert. */
        fun hasTlsError() = hasTransportError() && errorCode in 0x100..0x1ff
        /**
         * The alert is the code less 0x100; for example, code 0x12a gives 42.
         */
        fun getTlsError() = errorCode - 0x100
    }

    companion object {
        val reader = FrameReader
    }
}

/** Reads frames whose type byte has been read; each reader leaves the buffer after its frame. */
object FrameReader {
    private fun copy(buffer: ByteBuffer, start: Int, type: Int): ByteArray {
        // The type byte has already been consumed, so it is put back in front of the bytes read
        // since start. For example, start 10 and position 14 give five bytes. The duplicate leaves
        // the caller's buffer after the frame.
        val bytes = ByteArray(buffer.position() - start + 1)
        bytes[0] = type.toByte()
        buffer.duplicate().position(start).get(bytes, 1, bytes.size - 1)
        return bytes
    }

    private fun read(buffer: ByteBuffer, length: Int) = ByteArray(length).also { buffer.get(it) }

    fun parsePaddingFrame(buffer: ByteBuffer) {
        // This peeks with an absolute get, so it stops before the first non-zero byte without
        // consuming it.
        while (buffer.hasRemaining() && buffer.get(buffer.position()).toInt() == 0) buffer.get()
    }

    /** Ranges come as pairs, largest then smallest packet number of each, highest first. */
    fun parseAckFrame(frameType: Byte, buffer: ByteBuffer, ackDelayExponent: Int): Frame.AckFrame {
        val start = buffer.position()
        val largest = LongCodec.readVarLong(buffer)
        val delay = LongCodec.readVarLong(buffer)
        val rangeCount = LongCodec.readVarInt(buffer)
        // There is one pair for the first range and one more for each of the rangeCount further
        // ranges.
        val ranges = LongArray(2 * (rangeCount + 1))
        ranges[0] = largest
        // The first ack range is a count of packets below largest, so this is the smallest packet
        // number of the first range.
        ranges[1] = largest - LongCodec.readVarLong(buffer)
        for (i in 1..rangeCount) {
            val gap = LongCodec.readVarLong(buffer)
            val length = LongCodec.readVarLong(buffer)
            // The next range's largest is the previous smallest, less the gap, less 2. For
            // example, smallest 90 and gap 3 give 85.
            ranges[2 * i] = ranges[2 * i - 1] - gap - 2
            ranges[2 * i + 1] = ranges[2 * i] - length
        }
        // Type 3 carries three ECN counts, which are read and dropped so that the buffer ends
        // after the frame.
        if (frameType.toInt() == 3) repeat(3) { LongCodec.readVarLong(buffer) }
        // Scaling by 2 to the exponent gives microseconds, and dividing by 1000 gives
        // milliseconds. For example, delay 1000 with exponent 3 gives 8 ms. Clamping the exponent
        // keeps the shift small.
        val delayMillis = (delay shl ackDelayExponent.coerceIn(0, 20)) / 1000
        return Frame.AckFrame(copy(buffer, start, frameType.toInt()), largest, delayMillis.toInt(), ranges)
    }

    fun parseResetStreamFrame(buffer: ByteBuffer): Frame.ResetStreamFrame {
        val start = buffer.position()
        val id = LongCodec.readVarInt(buffer)
        val error = LongCodec.readVarLong(buffer)
        val size = LongCodec.readVarLong(buffer)
        return Frame.ResetStreamFrame(copy(buffer, start, 4), id, error, size)
    }

    fun parseStopSendingFrame(buffer: ByteBuffer): Frame.StopSendingFrame {
        val start = buffer.position()
        val id = LongCodec.readVarInt(buffer)
        return Frame.StopSendingFrame(copy(buffer, start, 5), id, LongCodec.readVarLong(buffer))
    }

    fun parseCryptoFrame(buffer: ByteBuffer): Frame.CryptoFrame {
        val start = buffer.position()
        val offset = LongCodec.readVarLong(buffer)
        val data = read(buffer, LongCodec.readVarInt(buffer))
        return Frame.CryptoFrame(copy(buffer, start, 6), offset, data)
    }

    fun parseNewTokenFrame(buffer: ByteBuffer): ByteArray = read(buffer, LongCodec.readVarInt(buffer))

    fun parseMaxDataFrame(buffer: ByteBuffer): Frame.MaxDataFrame {
        val start = buffer.position()
        val max = LongCodec.readVarLong(buffer)
        return Frame.MaxDataFrame(copy(buffer, start, 16), max)
    }

    fun parseMaxStreamDataFrame(buffer: ByteBuffer): Frame.StreamControlFrame {
        val start = buffer.position()
        val id = LongCodec.readVarInt(buffer)
        val max = LongCodec.readVarLong(buffer)
        return Frame.StreamControlFrame(copy(buffer, start, 17), id, max)
    }

    fun parseMaxStreamsFrame(frameType: Byte, buffer: ByteBuffer): Frame.MaxStreamsFrame {
        val start = buffer.position()
        val max = LongCodec.readVarLong(buffer)
        // Only type 18 counts as bidirectional.
        return Frame.MaxStreamsFrame(copy(buffer, start, frameType.toInt()), max, frameType.toInt() == 18)
    }

    fun parseDataBlockedFrame(buffer: ByteBuffer): Long = LongCodec.readVarLong(buffer)

    fun parseStreamDataBlockedFrame(buffer: ByteBuffer): Long {
        // The stream id is read only to move past it; only the limit is returned.
        LongCodec.readVarInt(buffer)
        return LongCodec.readVarLong(buffer)
    }

    fun parseStreamsBlockedFrame(frameType: Byte, buffer: ByteBuffer): Long = LongCodec.readVarLong(buffer)

    fun parseNewConnectionIdFrame(buffer: ByteBuffer): Frame.NewConnectionIdFrame {
        val start = buffer.position()
        val sequence = LongCodec.readVarInt(buffer)
        val retirePriorTo = LongCodec.readVarInt(buffer)
        // A single length byte comes before the id. The stateless reset token after it always has
        // 16 bytes.
        val cid = read(buffer, buffer.get().toInt() and 0xff)
        val token = read(buffer, 16)
        return Frame.NewConnectionIdFrame(copy(buffer, start, 24), sequence, retirePriorTo, LongCodec.toNumber(cid), token)
    }

    fun parseRetireConnectionIdFrame(buffer: ByteBuffer): Frame.RetireConnectionIdFrame {
        val start = buffer.position()
        val sequence = LongCodec.readVarInt(buffer)
        return Frame.RetireConnectionIdFrame(copy(buffer, start, 25), sequence)
    }

    fun parsePathChallengeFrame(buffer: ByteBuffer): Frame.PathChallengeFrame {
        val start = buffer.position()
        val data = read(buffer, 8)
        return Frame.PathChallengeFrame(copy(buffer, start, 26), data)
    }

    fun parsePathResponseFrame(buffer: ByteBuffer): ByteArray = read(buffer, 8)

    fun parseConnectionCloseFrame(frameType: Byte, buffer: ByteBuffer): Frame.ConnectionCloseFrame {
        val start = buffer.position()
        val error = LongCodec.readVarLong(buffer)
        // Only type 28 carries the type of the frame that caused the error; it is read and
        // dropped.
        if (frameType.toInt() == 28) LongCodec.readVarLong(buffer)
        // The reason phrase is taken as UTF-8, and an empty one gives an empty string.
        val reason = String(read(buffer, LongCodec.readVarInt(buffer)), Charsets.UTF_8)
        return Frame.ConnectionCloseFrame(copy(buffer, start, frameType.toInt()), frameType.toInt(), error, reason)
    }

    /** Types 8 to 15: bit 4 an offset, bit 2 a length, bit 1 the final frame. */
    fun parseStreamFrame(frameType: Byte, buffer: ByteBuffer): Frame.StreamFrame {
        val start = buffer.position()
        val type = frameType.toInt()
        val id = LongCodec.readVarInt(buffer)
        // Without the offset bit the data starts at offset 0. Without the length bit it runs to
        // the end of the buffer.
        val offset = if (type and 4 != 0) LongCodec.readVarLong(buffer) else 0
        val length = if (type and 2 != 0) LongCodec.readVarInt(buffer) else buffer.remaining()
        val data = read(buffer, length)
        // The raw type is passed so that the rebuilt bytes keep the offset, length and final bits.
        return Frame.StreamFrame(copy(buffer, start, type), id, offset, data, type and 1 != 0)
    }
}
