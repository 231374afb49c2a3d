/*
 * Runs the client side of a QUIC handshake for a libp2p connection. The constructor builds the
 * local transport parameters and a TLS engine whose two inner listeners queue outgoing handshake
 * messages into per-level crypto senders and install keys as they become available. connect starts
 * the handshake, the receiver thread and the I/O thread, then blocks on a latch that either
 * onAppKeys or completeClose releases. The receiver loop passes datagrams to
 * handleIncomingDatagram, and processFrames chooses per packet level how to update connection ids
 * before parsing frames. Peer transport parameters are checked once in onExtensions before its
 * limits are applied.
 */
package quic

import lite.peer.PeerId
import lite.peer.VarintUtil
import tls.AlpnExtension
import tls.CertificateMessage
import tls.CertificateVerifyMessage
import tls.ClientHello
import tls.FinishedMessage
import tls.HandshakeListener
import tls.KeyListener
import tls.TlsCredentials
import tls.TlsEngine
import tls.TlsExtension
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.X509TrustManager

internal class QuicClientConnection private constructor(
    connectionIdLength: Int, socket: DatagramSocket, serverName: String,
    private val remotePeerId: PeerId, remoteAddress: InetSocketAddress,
    version: Int, cipherSuites: List<*>, trustManager: X509TrustManager,
    clientCertificate: X509Certificate, clientCertificateKey: PrivateKey,
    private val streamHandlerFunction: (Stream) -> StreamHandler, private val connector: ConnectionManager
) : QuicConnection(version, connectionIdLength, socket, remoteAddress) {
    /**
     * Written by completeClose and read by the receiver thread, which stops looping once it is
     * set.
     */
    @Volatile
    private var closed = false
    /**
     * Count of one, released on app keys or on close, so connect wakes on success and on failure
     * alike and must then check connectionState.
     */
    private val handshakeLatch = CountDownLatch(1)
    private val localConnectionIds = LocalConnectionIdPool()

    /**
     * Starts at 4 until checkTransportParameters stores the peer's value; the local active count
     * is compared against it to decide whether to issue another id.
     */
    private val activeConnectionIdLimit = AtomicInteger(4)
    /**
     * Set as a daemon in init so a blocked receive does not keep the JVM alive.
     */
    private val receiverThread = Thread({ runEventLoop() }, "receiver-loop")
    private val sourceConnectionId: Number
    private val remoteConnectionIds: ConnectionIdSequence
    private val transportParameters: TransportParameters
    private val tlsEngine: TlsEngine

    init {
        receiverThread.isDaemon = true
        // The cast throws ClassCastException if the pool's first cid is not an Int; this id is
        // announced to the peer as the initial source id.
        val localConnectionId = localConnectionIds.getFirstConnectionId() as Int
        // This generated id seeds the remote pool, so it is the destination until the first
        // Initial packet replaces it, and the peer must echo it as originalDestinationId.
        sourceConnectionId = LongCodec.generateCid(8)
        remoteConnectionIds = ConnectionIdSequence(sourceConnectionId)

        // version information is only announced for supported versions
        val vc = if (VersionUtil.instance.isSupportedVersion(version))
            TransportParameters.VersionInformation(
                1889161412, intArrayOf(1889161412, 1)
            )
        else null

        // Positionally, localConnectionId becomes initialSourceId and 4 becomes
        // activeConnectionIdLimit, the same bound that onNewConnectionId enforces.
        transportParameters = TransportParameters.create(
            localConnectionId, 4, vc
        )
        val transportParametersExtension = TransportParametersExtension.create(
            this.version, transportParameters, true
        )
        // checkAlpn requires the peer to return this same protocol name.
        val alpnExtension: AlpnExtension = AlpnExtension.create("libp2p")

        // Both listeners are inner classes, so their callbacks act on this connection's crypto
        // senders, keys and state.
        tlsEngine = TlsEngine(
            serverName, trustManager,
            TlsCredentials(clientCertificate, clientCertificateKey),
            cipherSuites, listOf(
                transportParametersExtension, alpnExtension
            ),
            TransportListener(), CryptoListener()
        )
        attachTlsEngine(tlsEngine)
    }

    @Throws(InterruptedException::class, ConnectException::class, TimeoutException::class)
    fun connect(timeout: Int) {
        // A failure while starting, including a thread or engine start, tears the connection down
        // and is rethrown as ConnectException carrying only the message.
        try {
            performHandshake()
        } catch (throwable: Throwable) {
            failHandshake()
            throw ConnectException("Error : " + throwable.message)
        }

        try {
            // Timeout is in seconds; with 5, await returns false if neither onAppKeys nor
            // completeClose has counted down within 5 seconds.
            if (!handshakeLatch.await(timeout.toLong(), TimeUnit.SECONDS)) {
                failHandshake()
                throw TimeoutException("Connection timed out after $timeout s")
            }
            // completeClose also releases the latch, so a connection closed during the handshake
            // reaches this point in a state other than Connected.
            if (connectionState != ConnectionState.Connected) {
                failHandshake()
                throw ConnectException("Handshake error state is " + connectionState)
            }
            // The connection is registered only after success; completeClose removes it again.
            connector.addConnection(this)
        } catch (interruptedException: InterruptedException) {
            failHandshake()
            throw interruptedException
        }
    }

    /**
     * The same teardown as onIoError: failure state first, then timers stopped, then completeClose
     * releases the latch, unregisters the connection, stops the receiver and closes the socket.
     */
    private fun failHandshake() {
        connectionState = ConnectionState.Failed
        cancelTimers()
        completeClose()
    }

    /**
     * Reads the first remote entry, which each Initial packet overwrites, and
     * checkTransportParameters compares it with the peer's initialSourceId.
     */
    private fun getDestinationConnectionId(): Number {
        // local used connection id (to server from local)
        return remoteConnectionIds.getFirstConnectionId()
    }

    private fun handlePacket(receiveTime: Long, packet: DatagramPacket) {
        // Only packet.length bytes are wrapped; the array is reused by the receiver loop, and that
        // is safe only because handling finishes before the next receive.
        val byteBuffer: ByteBuffer = ByteBuffer.wrap(packet.data, 0, packet.length)
        handleIncomingDatagram(byteBuffer, receiveTime)
    }

    /**
     * When the call reports a retirement and fewer local ids than the peer's limit stay active,
     * one new id is issued.
     */
    private fun handleAppPacket(dCid: Number) {
        if (localConnectionIds.retireConnectionId(dCid)) {
            if (localConnectionIds.countActive() < activeConnectionIdLimit.get()) {
                sendNewConnectionId()
            }
        }
    }

    private fun setDestinationConnectionId(destinationConnectionId: Number) {
        // Replaces the cid of the first remote entry in place, keeping its sequence number.
        remoteConnectionIds.setFirstConnectionId(
            destinationConnectionId
        )
    }

    private fun setActiveConnectionIdLimit(activeConnectionIdLimit: Int) {
        this.activeConnectionIdLimit.set(activeConnectionIdLimit)
    }

    private fun sendNewConnectionId() {
        // The new id is only queued as a frame with retire-prior-to 0; it goes out when the App
        // space is next sent.
        val connectionId = localConnectionIds.issueConnectionId()
        val token: Int = connectionId.cid.toInt()
        getSentPacketSpace(PacketSpace.App).addFrame(
            FrameFactory.createNewConnectionId(
                connectionId.sequenceNumber, 0, token
            )
        )
    }

    private fun sendRetireConnectionId(sequenceNumber: Int) {
        // Tells the peer that the remote id with this sequence number is no longer used.
        getSentPacketSpace(PacketSpace.App).addFrame(
            FrameFactory.createRetireConnectionId(sequenceNumber)
        )
    }

    private fun checkAlpn(protocols: Array<String>) {
        // Accepts if any offered protocol equals "libp2p"; an empty array closes with
        // TRANSPORT_PARAMETER_ERROR.
        for (protocol in protocols) {
            if ("libp2p" == protocol) {
                return
            }
        }
        closeImmediately(
            PacketSpace.Handshake,
            TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
        )
    }

    /**
     * Checks run in order and the first violation closes the connection and returns. Limits are
     * applied only after every check passes. A server may send a stateless reset token.
     */
    private fun checkTransportParameters(peerParameters: TransportParameters) {
        // A payload size of 1199 is rejected and one of 1200 passes.
        if (peerParameters.maxUdpPayloadSize < 1200) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
            )
            return
        }

        if (peerParameters.ackDelayExponent > 20) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
            )
            return
        }

        // 1 shl 14 is 16384, so a maxAckDelay of 16385 is rejected.
        if (peerParameters.maxAckDelay > 1 shl 14) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
            )
            return
        }

        // At least two ids are needed, so the peer can rotate ids.
        if (peerParameters.activeConnectionIdLimit < 2) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
            )
            return
        }

        if (peerParameters.initialSourceId == null || peerParameters.originalDestinationId == null) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
            )
            return
        }

        // The comparison uses equals on Number, so an Int and a Long holding the same value count
        // as different.
        if (getDestinationConnectionId() != peerParameters.initialSourceId) {
            // must be the same as the connectionId of this level (initial)
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.PROTOCOL_VIOLATION)
            )
            return
        }

        // The peer must echo the id generated in init, which seeded the first destination.
        if (sourceConnectionId != peerParameters.originalDestinationId) {
            closeImmediately(
                PacketSpace.Handshake,
                TransportError(TransportError.Code.PROTOCOL_VIOLATION)
            )
            return
        }

        // Absent version information skips this check.
        if (peerParameters.versionInformation != null) {
            if (peerParameters.versionInformation.chosenVersion != this.version) {
                closeImmediately(
                    PacketSpace.Handshake,
                    TransportError(TransportError.Code.VERSION_NEGOTIATION_ERROR)
                )
                return
            }
        }

        connectionIdLength.set(peerParameters.ackDelayExponent)

        // The peer's Int limits are widened to Long; setMaxLimits takes them as data, uni, bidi
        // local, bidi remote, which is not declaration order.
        val maxDataLocal: Int = peerParameters.initialMaxData
        val maxStreamDataBidiLocal: Int = peerParameters.initialMaxStreamDataBidiLocal
        val maxStreamDataBidiRemote: Int = peerParameters.initialMaxStreamDataBidiRemote
        val maxStreamDataUni: Int = peerParameters.initialMaxStreamDataUni

        setMaxLimits(
            maxDataLocal.toLong(), maxStreamDataUni.toLong(),
            maxStreamDataBidiLocal.toLong(), maxStreamDataBidiRemote.toLong()
        )
        setInitialMaxStreamsBidi(peerParameters.initialMaxStreamsBidi)
        setInitialMaxStreamsUni(peerParameters.initialMaxStreamsUni)
        setMaxAckDelay(peerParameters.maxAckDelay)
        // Replaces the default of 4 that governs issuing new local ids.
        setActiveConnectionIdLimit(peerParameters.activeConnectionIdLimit)

        // The local maxIdleTimeout, 30000 from create, and the peer's value are both passed.
        setIdleTimeout(
            transportParameters.maxIdleTimeout.toLong(), peerParameters.maxIdleTimeout.toLong()
        )
    }

    private fun runEventLoop() {
        try {
            // One 1500-byte buffer serves every packet, and DatagramSocket.receive drops any bytes
            // of a longer datagram.
            val data = ByteArray(1500)
            while (!closed) {
                val packet = DatagramPacket(data, 1500)
                getSocket().receive(packet) // is blocking
                // A bad packet is logged and the loop continues; only a receive failure ends the
                // loop.
                try {
                    handlePacket(System.currentTimeMillis(), packet)
                } catch (throwable: Throwable) {
                    VarintUtil.error(throwable)
                }
            }
        } catch (throwable: Throwable) {
            // Closing the socket during shutdown makes receive throw; that case is not logged
            // because closed is already set.
            if (!closed) {
                VarintUtil.error(throwable)
            }
        }
    }

    override fun onHandshakeDone() {
        // updateAndGet only moves the state forward, so a state already past Confirmed leaves the
        // result different and throws.
        val result = handshakeState.updateAndGet { value ->
            if (value.isBefore(HandshakeState.Confirmed)) HandshakeState.Confirmed else value
        }


        if (result != HandshakeState.Confirmed) {
            throw IllegalArgumentException("Handshake state cannot be set to Confirmed")
        }

        // Handshake keys are dropped once the handshake is confirmed.
        discardLevel(PacketSpace.Handshake)
        markHandshakeConfirmed()
        setHandshakeComplete()
    }


    override fun getRemotePeerId(): PeerId = remotePeerId

    override val streamHandler: (Stream) -> StreamHandler
        get() = streamHandlerFunction

    /**
     * Logs the error and then runs the same teardown as failHandshake.
     */
    override fun onIoError(throwable: Throwable) {
        VarintUtil.error(throwable)
        connectionState = ConnectionState.Failed
        cancelTimers()
        completeClose()
    }

    override fun completeClose() {
        // The latch is released after the base close so a waiting connect returns, and closed is
        // set before the interrupt and socket close so the receiver's resulting exception is not
        // logged.
        super.completeClose()
        handshakeLatch.countDown()
        connector.removeConnection(this)
        closed = true
        receiverThread.interrupt()
        getSocket().close()
    }

    public override fun getPeerConnectionId(): Number = // connectionIds of the peer (server perspective)
            remoteConnectionIds.activeConnectionId


    public override fun getLocalConnectionId(): Number {
        // connectionIds used by the peer
        return localConnectionIds.activeConnectionId
    }

    private fun performHandshake() {
        // The receiver starts before the engine emits ClientHello, so it is already reading when
        // the first reply can arrive.
        startHandshake(remoteConnectionIds.getFirstConnectionId())
        startReceiver()
        startIoThread()
        tlsEngine.start()
    }

    fun startReceiver() {
        // Thread.start throws IllegalThreadStateException if called a second time.
        receiverThread.start()
    }

    override fun onNewConnectionId(newConnectionIdFrame: Frame.NewConnectionIdFrame) {
        // retire-prior-to may not exceed the frame's own sequence; sequence 3 with retire-prior-to
        // 5 is an encoding error.
        if (newConnectionIdFrame.retirePriorTo > newConnectionIdFrame.sequenceNumber) {
            closeImmediately(
                PacketSpace.App,
                TransportError(TransportError.Code.FRAME_ENCODING_ERROR)
            )
            return
        }

        val connectionId = remoteConnectionIds.findById(newConnectionIdFrame.sequenceNumber)
        if (connectionId == null) {
            // An unknown sequence is registered; if registerCid refuses it, the id is retired back
            // to the peer at once.
            val inserted = remoteConnectionIds.registerCid(
                newConnectionIdFrame.sequenceNumber, newConnectionIdFrame.connectionId,
                newConnectionIdFrame.statelessResetToken
            )
            if (!inserted) {
                sendRetireConnectionId(newConnectionIdFrame.sequenceNumber)
            }
        } else {
            // A repeated frame with the same sequence and cid is ignored, but a different cid is a
            // violation.
            if (connectionId.cid != newConnectionIdFrame.connectionId) {
                // not allowed same Id for two sequence numbers
                closeImmediately(
                    PacketSpace.App,
                    TransportError(TransportError.Code.PROTOCOL_VIOLATION)
                )
                return
            }
        }

        if (newConnectionIdFrame.retirePriorTo > 0) {
            // Each sequence number that retireBelow returns gets its own retire frame.
            val ids = remoteConnectionIds.retireBelow(newConnectionIdFrame.retirePriorTo)
            for (id in ids) {
                sendRetireConnectionId(id)
            }
        }

        // 4 is the limit announced to the peer
        if (remoteConnectionIds.countActive() > 4) {
            // Counted after the retirements, so a frame that retires old ids can add one without
            // passing the limit.
            closeImmediately(
                PacketSpace.App,
                TransportError(TransportError.Code.CONNECTION_ID_LIMIT_ERROR)
            )
        }
    }

    override fun onRetireConnectionId(retireConnectionIdFrame: Frame.RetireConnectionIdFrame, dcid: Number) {
        // The peer cannot retire a sequence number higher than any this side has issued.
        if (retireConnectionIdFrame.sequenceNumber > localConnectionIds.maxSequenceNumber) {
            closeImmediately(
                PacketSpace.App,
                TransportError(TransportError.Code.PROTOCOL_VIOLATION)
            )
            return
        }

        val connectionId = localConnectionIds.findById(retireConnectionIdFrame.sequenceNumber)
        // The id carried in the packet's own destination field cannot be retired by that packet.
        if (connectionId!!.cid == dcid) {
            closeImmediately(
                PacketSpace.App,
                TransportError(TransportError.Code.PROTOCOL_VIOLATION)
            )
            return
        }

        // Only an active id yields a value; retiring an already retired id issues nothing.
        val removed = localConnectionIds.retireConnectionId(retireConnectionIdFrame.sequenceNumber)
        if (removed != null) {
            if (localConnectionIds.countActive() < activeConnectionIdLimit.get()) {
                sendNewConnectionId()
            }
        }
    }

    override fun processFrames(packetHeader: PacketHeader, receiveTime: Long): Boolean {
        // The when covers every packet level, so each packet is parsed exactly once after its id
        // handling.
        return when (packetHeader.level) {
            PacketSpace.Initial -> {

                // sets the new dcid
                setDestinationConnectionId(
                    packetHeader.getDestinationConnectionId()!!
                )
                parseFrames(packetHeader, receiveTime)
            }

            PacketSpace.App -> {
                val dcid = packetHeader.dcid
                handleAppPacket(dcid)
                parseFrames(packetHeader, receiveTime)
            }

            PacketSpace.Handshake -> parseFrames(packetHeader, receiveTime)
        }
    }

    private inner class TransportListener : HandshakeListener {
        /**
         * Every callback queues the message into the crypto sender of its level and wakes the loop
         * so it is sent.
         */
        override fun onFinished(finishedMessage: FinishedMessage) {

            getCryptoSender(PacketSpace.Handshake).addMessage(finishedMessage)
            wakeEventLoop()
        }

        override fun onCertificate(certificateMessage: CertificateMessage) {
            getCryptoSender(PacketSpace.Handshake).addMessage(certificateMessage)
            wakeEventLoop()
        }

        override fun onClientHello(clientHello: ClientHello) {
            getCryptoSender(PacketSpace.Initial).addMessage(clientHello)
            wakeEventLoop()
            // The state becomes Handshaking only after ClientHello is queued.
            connectionState = ConnectionState.Handshaking
        }

        override fun onCertificateVerify(certificateVerifyMessage: CertificateVerifyMessage) {
            getCryptoSender(PacketSpace.Handshake).addMessage(certificateVerifyMessage)
            wakeEventLoop()
        }
    }

    private inner class CryptoListener : KeyListener {

        override fun onAppKeys() {
            // Initial keys are discarded before the app keys are installed.
            discardLevel(PacketSpace.Initial)
            markAppKeysReady()
            installAppKeys(tlsEngine, tlsEngine.keyMaterial())
            val result = handshakeState.updateAndGet { value ->
                if (value.isBefore(HandshakeState.HasAppKeys)) HandshakeState.HasAppKeys else value
            }

            if (result != HandshakeState.HasAppKeys) {
                throw IllegalArgumentException("Handshake state cannot be set to HasAppKeys")
            }

            // Connected is set before countDown, and CountDownLatch makes writes before countDown
            // visible to the thread returning from await, so connect reads Connected.
            connectionState = ConnectionState.Connected
            handshakeLatch.countDown()
        }

        override fun onHandshakeKeys() {
            installHandshakeKeys(tlsEngine, tlsEngine.keyMaterial())
            val result = handshakeState.updateAndGet { value ->
                if (value.isBefore(HandshakeState.HasHandshakeKeys)) HandshakeState.HasHandshakeKeys else value
            }
            // Throws if the state had already moved past HasHandshakeKeys.
            if (result != HandshakeState.HasHandshakeKeys) {
                throw IllegalArgumentException("Handshake state cannot be set to HasHandshakeKeys")

            }
        }

        override fun onExtensions(extensions: Array<TlsExtension>) {
            // Any extension other than transport parameters or ALPN closes the connection with
            // TRANSPORT_PARAMETER_ERROR.
            for (contentHolder in extensions) {
                if (contentHolder is TransportParametersExtension) {
                    checkTransportParameters(contentHolder.transportParameters)
                } else if (contentHolder is AlpnExtension) {
                    checkAlpn(contentHolder.protocols)
                } else {
                    VarintUtil.debug("not handled extension received $contentHolder")
                    closeImmediately(
                        PacketSpace.Handshake,
                        TransportError(TransportError.Code.TRANSPORT_PARAMETER_ERROR)
                    )
                }
            }
        }
    }

    companion object {
        fun create(
            datagramSocket: DatagramSocket, connectionLength: Int, serverName: String,
            remotePeerId: PeerId, remoteAddress: InetSocketAddress, version: Int,
            cipherSuites: List<*>, trustManager: X509TrustManager,
            clientCertificate: X509Certificate, clientCertificateKey: PrivateKey,
            streamHandlerFunction: (Stream) -> StreamHandler, connector: ConnectionManager
        ): QuicClientConnection {
            // The factory takes connectionLength second, while the constructor takes it first.
            return QuicClientConnection(
                connectionLength, datagramSocket, serverName, remotePeerId, remoteAddress, version,
                cipherSuites, trustManager, clientCertificate, clientCertificateKey,
                streamHandlerFunction, connector
            )
        }
    }
}
