package quic

import event.EventSink
import lite.host.Host
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.PeerId
import lite.peer.buildTlsCertificate
import lite.peer.lengthPrefixed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.kwik.core.server.ApplicationProtocolConnection
import tech.kwik.core.server.ServerConnectionConfig
import tech.kwik.core.server.ServerConnector
import java.net.ConnectException
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class QuicConnectionTest {
    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * Proxies are listed here too, so stop() closes everything after each test.
     */
    private val servers = mutableListOf<ServerConnector>()

    @After
    fun stop() = servers.forEach { it.close() }

    /** kwik's QUIC server with a peer's libp2p certificate; each stream echoes the protocol and answers. */
    private fun peer(keys: KeyHolder): Int {
        val certificate = buildTlsCertificate(keys)
        // The alias and empty password must match those given to withKeyStore.
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null)
            setKeyEntry("peer", certificate.privateKey, CharArray(0), arrayOf(certificate.x509Certificate))
        }
        val socket = DatagramSocket(0, loopback)
        // Buffers of 1 shl 20 = 1,048,576 bytes exceed the 600,005-byte answer sent back.
        val server = ServerConnector.builder().withSocket(socket).withKeyStore(store, "peer", CharArray(0))
            .withLogger(tech.kwik.core.log.NullLogger())
            .withConfiguration(ServerConnectionConfig.builder().maxIdleTimeoutInSeconds(30)
                .maxOpenPeerInitiatedBidirectionalStreams(10).connectionIdLength(8)
                .maxConnectionBufferSize(1 shl 20).maxBidirectionalStreamBufferSize(1 shl 20).build())
            .build()
        // Clients must offer the libp2p ALPN name to reach this handler.
        server.registerApplicationProtocol("libp2p") { _, _ ->
            object : ApplicationProtocolConnection {
                override fun acceptPeerInitiatedStream(stream: tech.kwik.core.QuicStream) {
                    // readAllBytes returns only at end of stream, so the client must close its
                    // side after the request.
                    val request = stream.inputStream.readAllBytes()
                    // the multistream line, the protocol line, then the request
                    val reader = java.nio.ByteBuffer.wrap(request)
                    val lines = List(3) { ByteArray(lite.peer.readVarint(reader)).also { reader.get(it) } }
                    // The first two lines go back unchanged ahead of the answer.
                    stream.outputStream.write(lengthPrefixed(lines[0], lines[1], "echo ".toByteArray() + lines[2]))
                    stream.outputStream.close()
                }
            }
        }
        server.start()
        servers.add(server)
        return socket.localPort
    }

    private fun host() = Host(KeyHolder.generate(), emptyList(), EventSink { })

    /** Records what a request stream hands on. */
    private class Requester : StreamHandler {
        val data = mutableListOf<String>()
        // Counted down on close or on error, so a failure also ends the wait.
        val closed = CountDownLatch(1)
        override fun onStreamOpened(stream: QuicStream) {}
        override fun onData(stream: QuicStream, data: ByteArray) { this.data.add(String(data)) }
        override fun onStreamClosed(stream: QuicStream) = closed.countDown()
        override fun onError(error: Throwable) = closed.countDown()
    }

    @Test
    fun connectsToALibp2pPeerAndExchangesOnAStream() {
        val keys = KeyHolder.generate()
        val port = delayingProxy(peer(keys), false)
        val connection = ConnectionFactory.instance.connect(host(), PeerAddress(keys.peerId, loopback.address, port))
        assertTrue(connection.isConnected())
        assertEquals(keys.peerId, connection.getRemotePeerId())

        // the answer is larger than the 524,288 bytes a stream announces at first
        val request = ByteArray(600_000) { ('a' + it % 26).code.toByte() }
        val requester = Requester()
        val stream = StreamHandler.FACTORY.acceptRequestStream(connection, requester)
        // The stream must end with this write; the server reads to end of stream before answering.
        stream.write(lengthPrefixed("/multistream/1.0.0\n".toByteArray(), "/ipfs/id/1.0.0\n".toByteArray(), request), true)
        assertTrue(requester.closed.await(30, TimeUnit.SECONDS))
        assertEquals("echo " + String(request), requester.data.joinToString(""))
        assertTrue(connection.isHandshakeComplete())
        // the congestion window grew past its first 12,000 bytes while the request went out
        assertTrue(connection.getRemainingCongestionWindow().toString(), connection.getRemainingCongestionWindow() > 12_000)

        connection.closeNoError()
        Thread.sleep(500)
        assertFalse(connection.isConnected())
    }

    @Test
    fun refusesAPortWhereNothingAnswers() {
        val other: PeerId = KeyHolder.generate().peerId
        // The socket stays bound but never answers, so the attempt ends in a timeout or a refusal.
        val silent = DatagramSocket(0, loopback)
        silent.use {
            val error = assertThrows(Exception::class.java) {
                ConnectionFactory.instance.connect(host(), PeerAddress(other, loopback.address, it.localPort))
            }
            assertTrue(error.toString(), error is java.util.concurrent.TimeoutException || error is ConnectException)
        }
    }

    /**
     * Forwards datagrams between a client and the peer, each 2 ms late (kwik's server may drop a
     * connection whose round trip it measures as 0 ms), dropping one in five at random when lossy.
     */
    private fun delayingProxy(peerPort: Int, lossy: Boolean): Int {
        val socket = DatagramSocket(0, loopback)
        val later = java.util.concurrent.Executors.newSingleThreadScheduledExecutor()
        val drops = java.util.Random(7)
        // Learned from the latest datagram not sent from the peer's port.
        var client: java.net.SocketAddress? = null
        Thread {
            val buffer = ByteArray(2048)
            while (!socket.isClosed) {
                val packet = java.net.DatagramPacket(buffer, buffer.size)
                // receive throws once close() shuts the socket, which ends the thread.
                runCatching { socket.receive(packet) }.onFailure { return@Thread }
                val fromPeer = packet.port == peerPort
                if (!fromPeer) client = packet.socketAddress
                // The fixed seed repeats the draws; which datagrams they hit can still vary with
                // arrival order.
                if (lossy && drops.nextInt(5) == 0) continue
                // Peer datagrams that come before any client has been seen are dropped.
                val target = if (fromPeer) client ?: continue else java.net.InetSocketAddress(loopback, peerPort)
                // Copied because buffer is reused by the next receive before the delayed send
                // runs.
                val datagram = java.net.DatagramPacket(packet.data.copyOf(packet.length), packet.length, target)
                later.schedule({ runCatching { socket.send(datagram) } }, 2, TimeUnit.MILLISECONDS)
            }
        }.apply { isDaemon = true }.start()
        // Listed as a server only so stop() shuts the scheduler and socket.
        servers.add(object : ServerConnector {
            override fun registerApplicationProtocol(p: String, f: tech.kwik.core.server.ApplicationProtocolConnectionFactory) {}
            override fun getRegisteredApplicationProtocols() = emptySet<String>()
            override fun start() {}
            override fun close() {
                later.shutdownNow()
                socket.close()
            }
        })
        return socket.localPort
    }

    @Test
    fun whatIsLostIsSentAgain() {
        val keys = KeyHolder.generate()
        val port = delayingProxy(peer(keys), true)
        val connection = ConnectionFactory.instance.connect(host(), PeerAddress(keys.peerId, loopback.address, port))
        val requester = Requester()
        val request = ByteArray(30_000) { ('a' + it % 26).code.toByte() }
        StreamHandler.FACTORY.acceptRequestStream(connection, requester)
            .write(lengthPrefixed("/multistream/1.0.0\n".toByteArray(), "/ipfs/id/1.0.0\n".toByteArray(), request), true)
        assertTrue(requester.closed.await(30, TimeUnit.SECONDS))
        // The extra 5 characters are the "echo " prefix.
        assertEquals(5 + request.size, requester.data.joinToString("").length)
        assertTrue(requester.data.joinToString("") == "echo " + String(request))
        connection.closeNoError()
    }

    @Test
    fun aTurnThatComesWhileAnotherRunsIsNotSkipped() {
        val runner = SequencedRunner()
        val runs = java.util.concurrent.atomic.AtomicInteger()
        val running = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The first run holds its turn until released, so all seven below arrive during it.
        val first = Thread { runner.runWhenTurn { runs.incrementAndGet(); running.countDown(); release.await() } }
        first.start()
        running.await()
        // arrivals 2 to 8 while the first run goes on: the turns of 2, 4 and 8 run
        repeat(7) { runner.runWhenTurn { runs.incrementAndGet() } }
        release.countDown()
        first.join()
        // The first run plus the turns of 2, 4 and 8 make 4.
        assertEquals(4, runs.get())
    }

    @Test
    fun ackFrameRangesRoundTrip() {
        // Packets 1 to 3 and 7 to 8 make two ranges, given largest first as high, low pairs.
        val frame = FrameFactory.createAck(arrayOf(1L, 2L, 3L, 7L, 8L), 10)
        val ack = Frame.reader.parseAckFrame(frame.bytes[0], java.nio.ByteBuffer.wrap(frame.bytes, 1, frame.bytes.size - 1), 3)
        assertEquals(8L, ack.largestAcked)
        assertEquals(listOf(8L, 7L, 3L, 1L), ack.ackRanges.toList())
        assertEquals(10, ack.ackDelay)
        // Type 2 is a QUIC ACK; its body is four one-byte varints: largest 5, delay 0, no extra
        // ranges, first range 0. One packet gives a range with equal ends.
        val single = Frame.reader.parseAckFrame(2, java.nio.ByteBuffer.wrap(FrameFactory.createAck(arrayOf(5L), 0).bytes, 1, 4), 3)
        assertEquals(listOf(5L, 5L), single.ackRanges.toList())
    }
}
