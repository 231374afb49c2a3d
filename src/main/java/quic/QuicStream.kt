package quic

import java.nio.ByteBuffer
import java.util.TreeMap

/** What a stream tells the code that reads it. */
interface StreamCallbacks {
    fun isComplete(): Boolean

    fun receive(data: ByteBuffer)

    fun close()

    fun cancel()
}

/** What a chunk decoder hands on with each chunk: the stream it came from. */
interface StreamContext

typealias Stream = QuicStream

typealias StreamHandle = QuicStream

/**
 * A QUIC stream (RFC 9000, 2-3): data written goes out in STREAM frames; data received is put in
 * order and handed on as it becomes contiguous, and the final frame closes it.
 */
class QuicStream internal constructor(
    private val connection: QuicConnection, val streamId: Int, private val localInitiated: Boolean
) : StreamContext {
    lateinit var callbacks: StreamCallbacks
    private var sendOffset = 0L
    private var readOffset = 0L
    private var finalSize = -1L
    // the peer may send up to this offset; it starts at what TransportParameters.create announces
    private var localMaxStreamData = 524_288L
    private val received = TreeMap<Long, ByteArray>()
    private val writeLock = Object()

    /**
     * Bit 0x2 of a stream id is 0 on bidirectional streams (RFC 9000, 2.1).
     */
    fun isBidirectional() = streamId and 2 == 0

    fun isUnidirectional() = !isBidirectional()

    fun isLocalBidirectional() = isBidirectional() && localInitiated

    /**
     * Sends the data, in frames that fit a packet, as the peer's limits allow; fin ends what this
     * side sends.
     */
    @Throws(java.io.IOException::class)
    fun write(data: ByteArray, fin: Boolean) = synchronized(writeLock) {
        var start = 0
        // The deadline counts from the start of the write, not from when sending blocked.
        val deadline = System.currentTimeMillis() + 30_000
        // This is a do-while, so empty data still sends one frame, which then carries only fin.
        do {
            // At most 1000 bytes go in one frame.
            var granted = connection.awaitSendCredit(this, sendOffset, minOf(1000, data.size - start), 1000)
            while (granted == 0 && start < data.size) {
                // blocked: the peer is told, once a second, until it gives credit
                if (System.currentTimeMillis() > deadline) throw java.io.IOException("peer gives no credit to send")
                connection.send(PacketSpace.App, connection.blockedFrame(this, sendOffset))
                connection.wakeEventLoop()
                granted = connection.awaitSendCredit(this, sendOffset, minOf(1000, data.size - start), 1000)
            }
            val end = start + granted
            connection.send(
                PacketSpace.App,
                FrameFactory.createStream(streamId, sendOffset, data.copyOfRange(start, end), fin && end == data.size)
            )
            sendOffset += end - start
            start = end
        } while (start < data.size)
        connection.wakeEventLoop()
    }

    /** Abandons sending with the given application error code. */
    fun resetWithError(errorCode: Long) {
        // The final size told to the peer is what was sent so far.
        connection.send(PacketSpace.App, FrameFactory.createResetStream(streamId, errorCode, sendOffset))
        connection.wakeEventLoop()
    }

    internal fun receive(frame: Frame.StreamFrame) {
        val ready = mutableListOf<ByteArray>()
        val finished: Boolean
        var credit = 0L
        synchronized(this) {
            if (frame.isFinal) finalSize = frame.offset + frame.data.size
            // Data wholly below readOffset is dropped; a frame at an offset already held replaces
            // the earlier one.
            if (frame.offset + frame.data.size > readOffset) received[frame.offset] = frame.data
            while (true) {
                val entry = received.floorEntry(readOffset) ?: break
                received.remove(entry.key)
                // An entry can overlap what was read. With readOffset 10, an 8-byte entry at 6
                // skips 4 bytes, hands on 4, and leaves readOffset at 14.
                val skip = (readOffset - entry.key).toInt()
                if (skip >= entry.value.size) continue
                ready.add(entry.value.copyOfRange(skip, entry.value.size))
                readOffset += entry.value.size - skip
            }
            finished = finalSize >= 0 && readOffset == finalSize
            if (finished) finalSize = Long.MAX_VALUE
            // what was read widens the stream's window again, as addSentData does for the connection
            if (!finished && readOffset + 524_288 - localMaxStreamData > 524_288 / 10) {
                localMaxStreamData = readOffset + 524_288
                credit = localMaxStreamData
            }
        }
        // The callbacks run outside the lock: data goes out in order, and close only after the
        // last of it.
        if (credit > 0) connection.send(PacketSpace.App, FrameFactory.createMaxStreamData(streamId, credit))
        ready.forEach { callbacks.receive(ByteBuffer.wrap(it)) }
        if (finished) callbacks.close()
    }

    override fun toString() = "QuicStream($streamId)"
}

/** The callbacks of a stream that the peer opened: its events go to a StreamHandler. */
internal class IncomingStreamCallbacks(private val stream: QuicStream, private val handler: StreamHandler) : StreamCallbacks {
    private var complete = false

    override fun isComplete() = complete

    override fun receive(data: ByteBuffer) {
        // An exception from the handler goes to its onError, not to the code that delivered the
        // data.
        try {
            handler.onData(stream, ByteArray(data.remaining()).also { data.get(it) })
        } catch (throwable: Throwable) {
            handler.onError(throwable)
        }
    }

    override fun close() {
        complete = true
        handler.onStreamClosed(stream)
    }

    override fun cancel() {
        complete = true
        handler.onError(java.io.IOException("stream reset"))
    }
}
