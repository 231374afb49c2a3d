package quic

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * The state of a client connection below its packet handling: the keys of each level, the
 * crypto streams, the streams and their limits.
 */
abstract class BaseConnection(version: Int, maxConnIdLen: Int) : RecoveryController(1200, 100) {
    private val sendKeys = AtomicReferenceArray<Keys?>(3)
    private val receiveKeys = AtomicReferenceArray<Keys?>(3)
    private val streams = ConcurrentHashMap<Int, QuicStream>()
    private val nextBidirectional = AtomicInteger(0)
    private val nextUnidirectional = AtomicInteger(2)
    private val limitLock = Object()
    @Volatile
    private var maxStreamsBidi = 0L
    @Volatile
    private var maxStreamsUni = 0L
    @Volatile
    private var appKeysReady = false
    private var dataSent = 0L
    private val streamLimits = ConcurrentHashMap<Int, Long>()

    /** Gives the handler of a stream that the peer opens. */
    abstract val streamHandler: (Stream) -> StreamHandler

    init {
        setVersion(version)
        for (space in PacketSpace.getValueArray()) {
            getSentPacketSpace(space).attach(space, getAckTracker(space), version) { sendKeys[space.ordinal] != null }
        }
    }

    fun getKeys(space: PacketSpace): Keys? = sendKeys[space.ordinal]

    fun getReceiveKeys(space: PacketSpace): Keys? = receiveKeys[space.ordinal]

    /** The peer moved to the next keys: they now open its packets. */
    fun setKeys(space: PacketSpace, keys: Keys) = receiveKeys.set(space.ordinal, keys)

    /** This side moves to the next keys as well. */
    fun updateKeys(space: PacketSpace, keys: Keys) = sendKeys.set(space.ordinal, keys)

    fun isSpaceDone(space: PacketSpace) = isLevelDiscarded(space)

    fun send(space: PacketSpace, frame: Frame) = getSentPacketSpace(space).addFrame(frame)

    /** The Initial keys come from the first destination id. */
    protected fun startHandshake(destinationId: Number) {
        val (client, server) = KeyFactory.initialKeys(LongCodec.toBytes(destinationId))
        sendKeys.set(PacketSpace.Initial.ordinal, client)
        receiveKeys.set(PacketSpace.Initial.ordinal, server)
    }

    protected fun attachTlsEngine(tlsEngine: tls.TlsEngine) = initCryptoSenders(tlsEngine)

    protected fun installHandshakeKeys(tlsEngine: tls.TlsEngine, keys: tls.TlsEngine.KeyMaterial) {
        receiveKeys.set(PacketSpace.Handshake.ordinal, KeyFactory.fromSecret(keys.serverHandshakeSecret!!))
        sendKeys.set(PacketSpace.Handshake.ordinal, KeyFactory.fromSecret(keys.clientHandshakeSecret!!))
    }

    protected fun installAppKeys(tlsEngine: tls.TlsEngine, keys: tls.TlsEngine.KeyMaterial) {
        receiveKeys.set(PacketSpace.App.ordinal, KeyFactory.fromSecret(keys.serverAppSecret!!))
        sendKeys.set(PacketSpace.App.ordinal, KeyFactory.fromSecret(keys.clientAppSecret!!))
    }

    protected fun markAppKeysReady() {
        appKeysReady = true
    }

    /** With the handshake confirmed, its keys go (RFC 9001, 4.9.2). */
    protected fun markHandshakeConfirmed() {
        sendKeys.set(PacketSpace.Handshake.ordinal, null)
        receiveKeys.set(PacketSpace.Handshake.ordinal, null)
    }

    override fun discardHandshakeState() {
        for (space in listOf(PacketSpace.Initial, PacketSpace.Handshake)) {
            sendKeys.set(space.ordinal, null)
            receiveKeys.set(space.ordinal, null)
        }
    }

    /** Stops the probes of every level. */
    protected fun cancelTimers() {
        for (space in PacketSpace.getValueArray()) getLossDetector(space).clear()
    }

    protected fun setInitialMaxStreamsBidi(max: Int) = raiseStreamLimit(max.toLong(), true)

    protected fun setInitialMaxStreamsUni(max: Int) = raiseStreamLimit(max.toLong(), false)

    private fun raiseStreamLimit(max: Long, bidirectional: Boolean) = synchronized(limitLock) {
        if (bidirectional) maxStreamsBidi = maxOf(maxStreamsBidi, max) else maxStreamsUni = maxOf(maxStreamsUni, max)
        limitLock.notifyAll()
    }

    /** Ends everything: all levels are discarded and the streams told. */
    protected fun terminate() {
        for (space in PacketSpace.getValueArray()) discardLevel(space)
        cancelTimers()
        streams.values.forEach { runCatching { it.callbacks.cancel() } }
        streams.clear()
    }

    /**
     * Opens a stream of this side, bidirectional or not, once the peer's limit allows it; waits
     * up to five seconds for the peer to raise it.
     */
    @Throws(InterruptedException::class, TimeoutException::class)
    fun createStream(connection: QuicConnection, bidirectional: Boolean, handler: lite.stream.StreamHandler): QuicStream {
        val counter = if (bidirectional) nextBidirectional else nextUnidirectional
        synchronized(limitLock) {
            val deadline = System.currentTimeMillis() + 5000
            while ((counter.get() / 4).toLong() >= (if (bidirectional) maxStreamsBidi else maxStreamsUni)) {
                val wait = deadline - System.currentTimeMillis()
                if (wait <= 0) throw TimeoutException("stream limit reached")
                limitLock.wait(wait)
            }
        }
        val stream = QuicStream(connection, counter.getAndAdd(4), true)
        stream.callbacks = handler.create(stream)
        streams[stream.streamId] = stream
        return stream
    }

    /** STREAM: to its stream, which the peer opens with its first frame. */
    fun handleDatagramFrameInternal(connection: QuicConnection, frame: Frame.StreamFrame) {
        val stream = streams.computeIfAbsent(frame.streamId) { id ->
            if (id and 1 == 0) throw TransportError(TransportError.Code.STREAM_STATE_ERROR)
            QuicStream(connection, id, false).also { it.callbacks = IncomingStreamCallbacks(it, streamHandler(it)) }
        }
        stream.receive(frame)
        // what arrives widens the connection's window for the peer again
        connection.addSentData(frame.data.size)
        if (stream.callbacks.isComplete()) streams.remove(stream.streamId)
    }

    /**
     * Waits up to the timeout until the peer's limits for the stream and for the connection allow
     * some of the bytes at the offset (RFC 9000, 4.1), counts them as sent and gives how many;
     * 0 when the peer gave no credit in time.
     */
    fun awaitSendCredit(stream: QuicStream, offset: Long, length: Int, timeout: Long): Int = synchronized(limitLock) {
        val deadline = System.currentTimeMillis() + timeout
        var credit = minOf(streamLimit(stream) - offset, maxData - dataSent)
        while (credit <= 0 && length > 0) {
            val wait = deadline - System.currentTimeMillis()
            if (wait <= 0) return 0
            limitLock.wait(wait)
            credit = minOf(streamLimit(stream) - offset, maxData - dataSent)
        }
        val granted = minOf(credit, length.toLong()).toInt().coerceAtLeast(0)
        dataSent += granted
        return granted
    }

    /** The frame that tells the peer what blocks sending on the stream: its limit or the connection's. */
    fun blockedFrame(stream: QuicStream, offset: Long): Frame = synchronized(limitLock) {
        if (offset >= streamLimit(stream)) FrameFactory.createStreamDataBlocked(stream.streamId, streamLimit(stream))
        else FrameFactory.createDataBlocked(maxData)
    }

    private fun streamLimit(stream: QuicStream) = streamLimits[stream.streamId] ?: getStreamLimit(stream)

    /** MAX_STREAM_DATA: the peer raises its limit of one stream. */
    fun handleStreamControlFrameInternal(frame: Frame.StreamControlFrame) {
        if (frame.streamId and 1 == 0 && !streams.containsKey(frame.streamId) && frame.streamId >= nextBidirectional.get()) {
            throw TransportError(TransportError.Code.STREAM_STATE_ERROR)
        }
        synchronized(limitLock) {
            streamLimits.merge(frame.streamId, frame.maxData, ::maxOf)
            limitLock.notifyAll()
        }
    }

    fun handleMaxDataFrame(frame: Frame.MaxDataFrame) = synchronized(limitLock) {
        if (frame.maxData > maxData) maxData = frame.maxData
        limitLock.notifyAll()
    }

    fun handleStreamDataFrame(frame: Frame.MaxStreamsFrame) = raiseStreamLimit(frame.maxStreams, frame.isBidirectional)

    /** RESET_STREAM: the peer abandons sending on a stream. */
    fun onNewConnectionIdFrame(frame: Frame.ResetStreamFrame) {
        streams.remove(frame.streamId)?.callbacks?.cancel()
    }

    /** STOP_SENDING: the peer reads no more; this side resets the stream with the peer's code. */
    fun onRetireFrame(frame: Frame.StopSendingFrame) {
        streams[frame.streamId]?.resetWithError(frame.errorCode)
    }
}
