/*
 * Runs one QUIC connection over a UDP socket to a single remote address. Incoming datagrams enter
 * through handleIncomingDatagram, are split into coalesced packets, decrypted per packet number
 * space and handed to processFrames, which can use parseFrames to dispatch frames. Outgoing work
 * is done by one daemon I/O thread, started by startIoThread; it flushes acks and queued packets,
 * sends keep-alive pings, checks the idle timeout, then waits on a condition that receivePacket
 * and closeImmediately signal. State is held in atomics or volatile fields because the receive
 * path, the I/O thread and the delayed-close executor all touch it.
 */
package quic

import lite.peer.PeerId
import lite.peer.VarintUtil
import lite.stream.StreamHandler
import lite.tls.DecryptionException
import lite.tls.TlsAlertException
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread

abstract class QuicConnection protected constructor(
    version: Int,
    maxConnIdLen: Int,
    private val socket: DatagramSocket,
    private val remoteAddress: InetSocketAddress
) : BaseConnection(version, maxConnIdLen) {

    protected val handshakeState: AtomicReference<HandshakeState> =
        AtomicReference(HandshakeState.Initial)

    /**
     * Starts at 8 and is passed to the ack frame parser in parseFrames.
     */
    protected val connectionIdLength: AtomicReference<Int> = AtomicReference(8)

    /**
     * One slot per packet number space, indexed by PacketSpace.ordinal (Initial, Handshake, App);
     * all start at 0 and only ever grow.
     */
    private val largestReceived: LongArray = LongArray(3)

    private val callbackQueue: SequencedRunner = SequencedRunner()

    private val idleTimeoutMillis: AtomicLong = AtomicLong(30_000)

    private val lastActivityTime: AtomicLong = AtomicLong(-1)

    private val pingEnabled: AtomicBoolean = AtomicBoolean(false)

    private val lastPingTime: AtomicLong = AtomicLong(-1)

    private val idleTimerArmed: AtomicBoolean = AtomicBoolean(false)

    private val backoffCount: AtomicInteger = AtomicInteger(0)

    private val lock: ReentrantLock = ReentrantLock()

    private val wakeCondition: Condition = lock.newCondition()

    private val handshakeComplete: AtomicBoolean = AtomicBoolean(false)

    /**
     * Grows with every addSentData call; the MAX_DATA limit is advertised from this value.
     */
    private var localMaxData: Long = 786_432

    @Volatile
    @JvmField protected var connectionState: ConnectionState = ConnectionState.Created

    /**
     * Must be declared after localMaxData so it starts at the same 786432.
     */
    private var lastSentMaxData: Long = ((localMaxData))

    /**
     * Fixed at construction: 786432 / 10 gives 78643, so a new MAX_DATA frame goes out only after
     * more than 78643 bytes have been added since the last one.
     */
    private val maxDataUpdateThreshold: Long = ((lastSentMaxData / 10))

    @Volatile
    private var stopped = false

    /**
     * Created unstarted so the subclass can finish construction first; startIoThread starts it,
     * and a Thread can be started only once.
     */
    private val ioThread: Thread = thread(start = false, isDaemon = true) {
        runEventLoop()
    }

    abstract fun onNewConnectionId(frame: Frame.NewConnectionIdFrame)

    /**
     * Receives the destination connection id of the packet that carried the frame.
     */
    abstract fun onRetireConnectionId(
        frame: Frame.RetireConnectionIdFrame,
        dcid: Number
    )

    /**
     * The returned flag is used by receivePacket as whether the packet needs an ack.
     */
    abstract fun processFrames(
        packet: PacketHeader,
        timestamp: Long
    ): Boolean

    private fun disablePing() {
        pingEnabled.set(false)
    }

    /**
     * Draining sends nothing more; the connection finishes after one probe timeout.
     */
    private fun startDraining() {
        setConnectionState(ConnectionState.Draining)
        scheduleCloseAfter(getPtoDuration())
    }

    /**
     * Used while Closing: a packet from the peer gets a ping back in its own space, queued on
     * callbackQueue and sent on its turn.
     */
    private fun deferSendPacket(packetSpace: PacketSpace) {
        callbackQueue.runWhenTurn {
            send(packetSpace, FrameFactory.createPing())
        }
    }

    /**
     * Uses the smaller nonzero timeout. For example, local 30000 and peer 0 give a minimum of 0,
     * so the maximum, 30000, is used; if both are 0 the timer is armed with Long.MAX_VALUE, which
     * never fires. Only the first call has an effect, because armIdleTimer arms just once.
     */
    fun setIdleTimeout(
        local: Long,
        peer: Long
    ) {
        var timeout = minOf(local, peer)
        if (timeout == 0L) {
            timeout = maxOf(local, peer)
        }
        if (timeout != 0L) {
            armIdleTimer(timeout)
        } else {
            armIdleTimer(Long.Companion.MAX_VALUE)
        }
    }

    /**
     * Called on every event loop pass; a ping goes out in the App space at most once every 5000 ms
     * while pings are enabled.
     */
    private fun sendKeepAliveIfDue() {
        if (pingEnabled.get()) {
            val now = System.currentTimeMillis()
            if (now > lastPingTime.get() + 5000) {
                send(PacketSpace.App, FrameFactory.getPingFrame())
                lastPingTime.set(System.currentTimeMillis())
            }
        }
    }

    /**
     * Only the first transition from disabled resets the ping clock and the wait backoff, so the
     * first ping follows about 5 seconds later.
     */
    fun enablePing() {
        if (pingEnabled.compareAndSet(false, true)) {
            lastPingTime.set(System.currentTimeMillis())
            backoffCount.set(0)
        }
    }

    /**
     * Uses tryLock, so if another thread holds the lock the signal is skipped and the loop wakes
     * on its own after its current backoff wait.
     */
    fun wakeEventLoop() {
        if (lock.tryLock()) {
            try {
                wakeCondition.signal()
            } finally {
                lock.unlock()
            }
        }
    }

    private fun touchIdleTimer() {
        if (idleTimerArmed.get()) {
            lastActivityTime.set(System.currentTimeMillis())
        }
    }

    /**
     * Only ack-eliciting packets count as activity, and the send time is the one taken just before
     * socket.send.
     */
    private fun recordActivity(
        packet: Packet,
        numSent: Long
    ) {
        if (idleTimerArmed.get() && PacketUtils.isAckEliciting(packet)) {
            lastActivityTime.set(numSent)
        }
    }

    /**
     * Returns null, without throwing, when the header's first byte says to discard it, when the
     * space is done, when no receive keys exist for the space yet, or when the parser returns
     * null. The largest packet number already received in the space is passed to the parser with
     * the encoded number.
     */
    @Throws(DecryptionException::class)
    protected fun decryptPacket(
        packetSpace: PacketSpace,
        packetNumberEncoded: Number,
        firstByte: Byte,
        headerStart: Int,
        input: ByteBuffer
    ): PacketHeader? {
        if (PacketParser.shouldDiscard(firstByte)) {
            return null
        }
        if (isSpaceDone(packetSpace)) {
            return null
        }
        val keys = getReceiveKeys(packetSpace) ?: return null
        val largestPn = largestReceived[packetSpace.ordinal]

        val packet = when (packetSpace) {
            PacketSpace.Initial -> PacketParser.parseInitialPacket(
                input,
                packetNumberEncoded,
                firstByte,
                headerStart,
                getQuicVersion(),
                keys,
                largestPn
            )

            PacketSpace.Handshake -> PacketParser.parseHandshakePacket(
                input,
                packetNumberEncoded,
                firstByte,
                headerStart,
                getQuicVersion(),
                keys,
                largestPn
            )

            PacketSpace.App -> PacketParser.parseShortHeaderPacket(
                input,
                packetNumberEncoded,
                firstByte,
                headerStart,
                getQuicVersion(),
                keys,
                largestPn
            )

        }
        if (packet == null) {
            return null
        }
        // Key update and the largest-received number are changed only for packets that parsed
        // successfully.
        updateReceivedState(packet)
        return packet
    }

    protected fun handleIncomingDatagram(
        packetReader: ByteBuffer,
        timestamp: Long
    ) {
        // Fewer than 2 bytes ends processing of the datagram, which also ends the recursion over
        // coalesced packets.
        if (packetReader.remaining() < 2) return

        // Recorded before the first byte is read, so the parser gets the offset where this
        // packet's header begins.
        val headerStart = packetReader.position()

        val firstByte = packetReader.get()

        val packetSpace = PacketParser.parseLevel(
            firstByte,
            getVersion(),
            packetReader
        ) ?: return

        val packetNumber = PacketParser.parseDcid(
            packetSpace,
            packetReader
        ) ?: return

        processDatagramPacket(
            packetSpace,
            packetNumber,
            firstByte,
            headerStart,
            packetReader,
            timestamp
        )
    }

    /**
     * A null result from decryptPacket drops the rest of the datagram. A thrown error, including
     * an unknown frame type raised in parseFrames, is logged, and the remaining bytes are still
     * tried as further packets.
     */
    private fun processDatagramPacket(
        packetSpace: PacketSpace,
        packetNumber: Number,
        firstByte: Byte,
        headerStart: Int,
        packetReader: ByteBuffer,
        timestamp: Long
    ) {
        try {
            val packet = decryptPacket(
                packetSpace,
                packetNumber,
                firstByte,
                headerStart,
                packetReader
            )?: return

            receivePacket(
                packet,
                timestamp
            )
            // a datagram may carry further coalesced packets
            handleIncomingDatagram(
                packetReader,
                timestamp
            )
        } catch (t: Throwable) {
            VarintUtil.error(t)
            handleIncomingDatagram(
                packetReader,
                timestamp
            )
        }
    }

    /**
     * Ignored once Closing or Draining. Otherwise it clears sent packets, queues a ping in the
     * space the close arrived in, and enters Draining, which ends the connection after one probe
     * timeout.
     */
    private fun handleConnectionClose(
        frame: Frame.ConnectionCloseFrame,
        packetSpace: PacketSpace
    ) {
        if (!connectionState.isClosingOrDraining()) {
            if (frame.hasError()) {
                val desc = describeCloseError(frame)
                VarintUtil.debug("Connection closed with $desc")
            }
            clearSentPackets()
            send(packetSpace, FrameFactory.createPing())
            startDraining()
        }
    }

    /**
     * Returns an empty string for a frame with neither a transport nor an application protocol
     * error.
     */
    private fun describeCloseError(frame: Frame.ConnectionCloseFrame): String {
        val sb = StringBuilder()
        if (!frame.hasTransportError()) {
            if (frame.hasApplicationProtocolError()) {
                sb.append("application protocol error ")
                sb.append(frame.getErrorCode())
                if (frame.hasReasonPhrase()) {
                    sb.append(": ").append(frame.getReasonPhrase())
                }
            }
        } else {
            if (frame.hasTlsError()) {
                sb.append("TLS error ").append(frame.getTlsError())
            } else {
                sb.append("transport error ").append(frame.getErrorCode())
            }
            if (frame.hasReasonPhrase()) {
                sb.append(": ").append(frame.getReasonPhrase())
            }
        }
        return sb.toString()
    }

    /**
     * Passes the crypto frame to the crypto sender of the same space; any failure is mapped by
     * toTransportError and closes the connection in that space.
     */
    private fun handleStreamFrame(
        frame: Frame.CryptoFrame,
        packetSpace: PacketSpace
    ) {
        try {
            getCryptoSender(packetSpace).receive(frame)
        } catch (t: Throwable) {
            val error = toTransportError(t)
            closeImmediately(
                packetSpace,
                error
            )
        }
    }

    private fun handleStreamControlFrame(frame: Frame.StreamControlFrame) {
        try {
            handleStreamControlFrameInternal(frame)
        } catch (error: TransportError) {
            closeImmediately(
                PacketSpace.App,
                error
            )
        }
    }

    /**
     * A second call while Closing or Draining does nothing, so only one close frame is queued.
     * Clearing sent packets first keeps earlier data from being retransmitted next to the close
     * frame, and waking the loop gets the frame flushed promptly.
     */
    protected fun closeImmediately(
        packetSpace: PacketSpace,
        error: TransportError
    ) {
        if (connectionState.isClosingOrDraining()) {
            VarintUtil.debug("Immediate close ignored because already closing")
            return
        }
        disablePing()
        clearSentPackets()
        send(
            packetSpace,
            FrameFactory.createConnectionClose(error)
        )
        wakeEventLoop()
        setConnectionState(ConnectionState.Closing)
        // The connection ends after one probe timeout, so the close frame can be sent and repeated
        // before the I/O thread stops.
        scheduleCloseAfter(getPtoDuration())
    }

    /**
     * The challenge data is echoed unchanged in a PATH_RESPONSE frame in the App space.
     */
    private fun handlePathChallenge(frame: Frame.PathChallengeFrame) {
        val response = FrameFactory.createPathResponse(frame.getData())
        send(
            PacketSpace.App,
            response
        )
    }

    private fun handleDatagramFrame(frame: Frame.StreamFrame) {
        try {
            handleDatagramFrameInternal(this, frame)
        } catch (error: TransportError) {
            closeImmediately(PacketSpace.App, error)
        }
    }

    /**
     * A TLS alert maps to CRYPTO_ERROR, a TransportError wrapped as the cause is reused as is, and
     * anything else becomes INTERNAL_ERROR.
     */
    private fun toTransportError(t: Throwable): TransportError {
        val error = if (t is TlsAlertException) {
            TransportError(TransportError.Code.CRYPTO_ERROR)
        } else if (t.cause is TransportError) {
            t.cause as TransportError
        } else {
            TransportError(TransportError.Code.INTERNAL_ERROR)
        }
        return error
    }

    /**
     * Each pass sends acks before other packets, then the keep-alive, then checks the idle timeout
     * before waiting. stopIoThread interrupts the wait; the resulting InterruptedException is
     * caught here and, with stopped set, not reported.
     */
    private fun runEventLoop() {
        try {
            while (!stopped) {
                flushAcks()
                flushPackets()
                sendKeepAliveIfDue()
                checkIdleTimeout()
                lock.lock()
                try {
                    // back off the wait time while nothing is being sent
                    val backoffMs = minOf((backoffCount.get() + 1) * 26, 5000).toLong()
                    val ok = wakeCondition.await(backoffMs, TimeUnit.MILLISECONDS)
                    // Only a timed-out wait lengthens the next one; a signal leaves the count as
                    // it is.
                    if (!ok) {
                        backoffCount.incrementAndGet()
                    }
                } finally {
                    lock.unlock()
                }
            }
        } catch (t: Throwable) {
            if (!stopped) {
                onIoError(t)
            }
        }
    }

    /**
     * The delayed task still runs after shutdown, because a scheduled executor by default keeps
     * delayed tasks queued at shutdown; shutdown only lets its thread end once the task is done.
     */
    private fun scheduleCloseAfter(delayMillis: Int) {
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.schedule({
            completeClose()
        }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
        executor.shutdown()
    }

    @Throws(IOException::class)
    private fun sendPackets(packets: List<Packet>) {
        for (packet in packets) {
            // A packet whose space has no keys is skipped, not sent.
            val keys = getKeys(packet.getPacketSpace()) ?: continue
            val data = packet.generate(keys)
            val datagram = DatagramPacket(
                data,
                data.size,
                remoteAddress.address,
                remoteAddress.port
            )
            val numSent = System.currentTimeMillis()
            socket.send(datagram)
            backoffCount.set(0)
            onPacketSent(packet, numSent, data.size)
            recordActivity(packet, numSent)
        }
    }

    @Throws(IOException::class)
    private fun flushPackets() {
        while (true) {
            val packets = collectOutgoingPackets()
            if (packets.isNotEmpty()) {
                sendPackets(packets)
            }
            if (packets.isEmpty()) {
                break
            }
        }
    }

    // Fills one datagram of at most 1232 bytes with packets of all spaces
    private fun collectOutgoingPackets(): List<Packet> {
        val local = getLocalConnectionId()
        val peer = getPeerConnectionId()
        val vSize = LongCodec.encodedLength(peer)
        val packets = ArrayList<Packet>()
        // For example, a peer id with an encoded length of 8 gives a minimum of 27 bytes; after a
        // 1210-byte packet only 22 bytes of the 1232 are left, so if the remaining window is also
        // below 27 no further space is asked for.
        val minAvail = vSize + 19
        // The budget is the smaller of the remaining congestion window and 1232 bytes.
        var remaining = Integer.min(getRemainingCongestionWindow().toInt(), 1232)

        var totalSize = 0
        for (packetSpace in PacketSpace.getValueArray()) {
            if (isSpaceDone(packetSpace)) {
                continue
            }
            val packet = getSentPacketSpace(packetSpace).assemble(
                remaining,
                1232 - totalSize,
                local,
                peer
            )
            if (packet != null) {
                packets.add(packet)
                val size = packet.getSize()
                totalSize += size
                remaining -= size
            }
            if (remaining < minAvail && 1232 - totalSize < minAvail) {
                break
            }
        }
        return packets
    }

    /**
     * Takes effect only on the first call; the timeout is raised to at least three probe timeouts,
     * and MAX_VALUE stays MAX_VALUE.
     */
    private fun armIdleTimer(newTimeoutMillis: Long) {
        if (!idleTimerArmed.getAndSet(true)) {
            lastActivityTime.set(System.currentTimeMillis())
            idleTimeoutMillis.set(maxOf(newTimeoutMillis, getPtoDuration() * 3L))
        }
    }

    private fun checkIdleTimeout() {
        // An idle timeout closes without sending anything to the peer.
        // The time since the last activity is compared, so a disabled timeout (Long.MAX_VALUE)
        // cannot overflow.
        if (idleTimerArmed.get() && System.currentTimeMillis() - lastActivityTime.get() > idleTimeoutMillis.get()) {
            // Disarmed first so that the timeout fires only once.
            idleTimerArmed.set(false)
            VarintUtil.debug("Idle timeout: silently closing connection $remoteAddress")
            clearSentPackets()
            completeClose()
        }
    }

    /**
     * Setting stopped before the interrupt lets runEventLoop tell a requested stop from an I/O
     * failure.
     */
    private fun stopIoThread() {
        stopped = true
        ioThread.interrupt()
    }

    /**
     * When a packet arrives under updated keys, those keys are installed and the next generation
     * is derived from them at once.
     */
    private fun applyKeyUpdate(packetSpace: PacketSpace, packet: PacketHeader) {
        if (packet.hasUpdatedKeys()) {
            setKeys(packetSpace, packet.getUpdatedKeys()!!)
            updateKeys(packetSpace, KeyFactory.computeKeyUpdate(getQuicVersion(), getKeys(packetSpace)!!))
        }
    }

    private fun updateReceivedState(packet: PacketHeader) {
        val packetSpace = packet.getLevel()
        applyKeyUpdate(packetSpace, packet)
        updateLargestReceived(packetSpace, packet)
    }

    /**
     * A late or reordered packet with a lower number leaves the stored value unchanged.
     */
    private fun updateLargestReceived(
        packetSpace: PacketSpace,
        packet: PacketHeader
    ) {
        if (packet.getPacketNumber() > largestReceived[packetSpace.ordinal]) {
            largestReceived[packetSpace.ordinal] = packet.getPacketNumber()
        }
    }

    /**
     * Frames are processed and acks recorded only while not Closing or Draining. While Closing a
     * packet triggers a deferred reply; while Draining it is dropped. The event loop is woken in
     * every case so any acks or replies are flushed.
     */
    fun receivePacket(
        packet: PacketHeader,
        timestamp: Long
    ) {
        try {
            if (!connectionState.isClosingOrDraining()) {
                val packetSpace = packet.getLevel()
                val needAck = processFrames(packet, timestamp)
                getAckTracker(packetSpace).onPacketReceived(packetSpace, needAck, packet.getPacketNumber(), timestamp)
                touchIdleTimer()
            } else if (connectionState.isClosing()) {
                deferSendPacket(packet.getLevel())
            }
        } finally {
            wakeEventLoop()
        }
    }

    abstract fun onIoError(t: Throwable)

    // Returns whether the packet contained an ack-eliciting frame
    protected fun parseFrames(
        packet: PacketHeader,
        timestamp: Long
    ): Boolean {
        var needAck = false
        val packetReader = ByteBuffer.wrap(packet.getFramesBytes())
        while (packetReader.remaining() > 0) {
            val frameType = packetReader.get()
            when (frameType.toInt()) {
                0 -> {
                    Frame.reader.parsePaddingFrame(packetReader)
                    continue
                }

                // A PING frame carries no body, so nothing is parsed.
                1 -> needAck = true
                2, 3 -> {
                    val frame = Frame.reader.parseAckFrame(
                        frameType,
                        packetReader,
                        connectionIdLength.get()
                    )
                    onAckReceived(frame, packet.getLevel(), timestamp)
                    continue
                }

                4 -> onNewConnectionIdFrame(Frame.reader.parseResetStreamFrame(packetReader))

                5 -> onRetireFrame(Frame.reader.parseStopSendingFrame(packetReader))

                6 -> {
                    val frame = Frame.reader.parseCryptoFrame(packetReader)
                    handleStreamFrame(
                        frame,
                        packet.getLevel()
                    )
                }

                // NEW_TOKEN frames are parsed only to skip past them.
                7 -> Frame.reader.parseNewTokenFrame(packetReader)

                16 -> handleMaxDataFrame(Frame.reader.parseMaxDataFrame(packetReader))

                17 -> handleStreamControlFrame(Frame.reader.parseMaxStreamDataFrame(packetReader))

                18, 19 -> handleStreamDataFrame(Frame.reader.parseMaxStreamsFrame(frameType, packetReader))

                // Blocked frames are parsed to move past them and logged.
                20 -> {
                    VarintUtil.debug("parseDataBlockedFrame")
                    Frame.reader.parseDataBlockedFrame(packetReader)
                }

                21 -> {
                    VarintUtil.debug("parseStreamDataBlockedFrame")
                    Frame.reader.parseStreamDataBlockedFrame(packetReader)
                }

                22, 23 -> {
                    VarintUtil.debug("parseStreamDataBlockedFrame")
                    Frame.reader.parseStreamsBlockedFrame(frameType, packetReader)
                }

                24 -> onNewConnectionId(Frame.reader.parseNewConnectionIdFrame(packetReader))

                25 -> onRetireConnectionId(
                    Frame.reader.parseRetireConnectionIdFrame(packetReader),
                    packet.getDcid()
                )

                26 -> handlePathChallenge(Frame.reader.parsePathChallengeFrame(packetReader))

                27 -> {
                    VarintUtil.debug("parsePathResponseFrame")
                    Frame.reader.parsePathResponseFrame(packetReader)
                }

                28, 29 -> {
                    val frame = Frame.reader.parseConnectionCloseFrame(
                        frameType,
                        packetReader
                    )
                    handleConnectionClose(
                        frame,
                        packet.getLevel()
                    )
                    continue
                }

                30 -> onHandshakeDone()
                else -> {
                    if (frameType <= 15 && frameType >= 8) {
                        val frame = Frame.reader.parseStreamFrame(frameType, packetReader)
                        handleDatagramFrame(frame)
                    } else {
                        throw IllegalStateException("Receipt a frame of unknown type $frameType")
                    }
                }
            }
            // padding, ack and connection close frames are not ack-eliciting
            needAck = true
        }
        return needAck
    }

    fun getRemoteAddress(): InetSocketAddress {
        return remoteAddress
    }

    abstract fun getRemotePeerId(): PeerId

    fun startIoThread() {
        ioThread.start()
    }

    fun getConnectionState(): ConnectionState {
        return connectionState
    }

    fun setConnectionState(value: ConnectionState) {
        connectionState = value
    }

    /**
     * Can run on the I/O thread through the idle timeout or on the delayed-close executor thread.
     */
    open fun completeClose() {
        stopIoThread()
        super.terminate()
        setConnectionState(ConnectionState.Closed)
    }

    /**
     * For example, with the initial 786432 and threshold 78643, two calls of 50000 raise the limit
     * to 886432; the difference of 100000 exceeds the threshold, so MAX_DATA 886432 is sent and
     * becomes the new base.
     */
    fun addSentData(sent: Int) {
        localMaxData += sent
        if (localMaxData - lastSentMaxData > maxDataUpdateThreshold) {
            send(PacketSpace.App, FrameFactory.createMaxData(localMaxData))
            lastSentMaxData = localMaxData
        }
    }

    /**
     * Closing still answers peer packets, Draining sends nothing, and Closed follows
     * completeClose.
     */
    enum class ConnectionState {
        Created,
        Handshaking,
        Connected,
        Closing,
        Draining,
        Closed,
        Failed;

        fun isClosingOrDraining(): Boolean = this == Closing || this == Draining

        fun isClosing(): Boolean = this == Closing

        fun isConnectedState(): Boolean = this == Connected
    }

    abstract fun getLocalConnectionId(): Number

    abstract fun getPeerConnectionId(): Number

    fun isConnected(): Boolean {
        return connectionState.isConnectedState()
    }

    /**
     * Closes with NO_ERROR in the App space through the same path as any other immediate close.
     */
    fun closeNoError() {
        closeImmediately(PacketSpace.App, TransportError(TransportError.Code.NO_ERROR))
    }

    protected fun getSocket(): DatagramSocket {
        return socket
    }

    abstract override fun onHandshakeDone()

    /**
     * Kept apart from connectionState; setting it does not change the state.
     */
    fun setHandshakeComplete() {
        handshakeComplete.set(true)
    }

    fun isHandshakeComplete(): Boolean {
        return handshakeComplete.get()
    }

    fun getQuicVersion(): Int {
        return getVersion()
    }

    /**
     * Delegates to createStream, which may block and throw InterruptedException or
     * TimeoutException, as the annotation declares.
     */
    @Throws(InterruptedException::class, TimeoutException::class)
    fun openStream(
        streamHandler: StreamHandler,
        isUni: Boolean
    ): StreamHandle {
        return createStream(
            this,
            isUni,
            streamHandler
        )
    }
}
