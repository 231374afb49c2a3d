package app.peer.tls

import core.RawBlock
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.PeerEvent
import lite.peer.PeerId
import lite.peer.buildTlsCertificate
import lite.peer.bytesToLong
import lite.peer.longToBytes
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import store.BlockStore
import java.io.DataInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread

class PeerExchangeTest {
    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * Fresh keys for each test, since JUnit makes a new instance for every test method.
     */
    private val server = KeyHolder.generate()
    private val client = KeyHolder.generate()
    private val events = CopyOnWriteArrayList<PeerEvent>()
    private val servers = mutableListOf<PeerServer>()

    /** A store with a head (id 7, "page") and one block (id 9). */
    private val store = object : BlockStore {
        override fun getHead() = RawBlock(7, "page".toByteArray())
        override fun getBlock(id: Long): ByteBuffer? = if (id == 9L) ByteBuffer.wrap("block".toByteArray()) else null
    }

    @After
    fun stop() = servers.forEach { it.stop() }

    private fun serve(isGated: (PeerId) -> Boolean = { false }): PeerAddress {
        // Port 0 lets the system pick a free port; the socket is closed before the peer server
        // binds it.
        val port = ServerSocket(0).use { it.localPort }
        servers.add(TlsFactory.createServer(store, { events.add(it) }, isGated, buildTlsCertificate(server), port))
        return PeerAddress(server.peerId, loopback.address, port)
    }

    private fun bytes(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also { buffer.get(it) }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 5 s, then asserts one last time.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun readsTheHeadItsDataAndBlocksOfAnotherPeer() {
        val connection = connect(PnsConnector(buildTlsCertificate(client)), serve())
        assertEquals(server.peerId, connection.getRemotePeerId())
        // Request 0 answers with the head id as 8 bytes, here 7.
        assertEquals(7L, bytesToLong(bytes(connection.request(0).data)))
        assertArrayEquals("page".toByteArray(), bytes(connection.request(7).data))
        val block = connection.request(9)
        assertArrayEquals("block".toByteArray(), bytes(block.data))
        assertEquals(server.peerId, block.address.peerId)
        // No block has id 3, so the request fails with an IOException.
        assertThrows(IOException::class.java) { connection.request(3) }
    }

    @Test
    fun readsARequestAndAnAnswerThatComeInPieces() {
        // the request id in two TLS records
        val address = serve()
        TlsFactory.createSslContext(buildTlsCertificate(client)).socketFactory.createSocket(loopback, address.port).use {
            val id = longToBytes(9)
            // The 8-byte id is split 3 + 5 with a pause, so the halves go out as two records.
            it.getOutputStream().apply { write(id, 0, 3); flush(); Thread.sleep(100); write(id, 3, 5); flush() }
            val input = DataInputStream(it.getInputStream())
            // The answer is a 4-byte length, then the data.
            assertEquals(5, input.readInt())
            assertArrayEquals("block".toByteArray(), ByteArray(5).also { block -> input.readFully(block) })
        }

        // the length of the answer in two TLS records
        val tls = TlsFactory.createSslContext(buildTlsCertificate(server)).serverSocketFactory.createServerSocket(0) as SSLServerSocket
        // The client must present its certificate, as the peer server requires.
        tls.needClientAuth = true
        tls.use {
            thread(isDaemon = true) {
                tls.accept().use { socket ->
                    DataInputStream(socket.getInputStream()).readLong()
                    // The 4-byte length 00 00 00 05 is split 2 + 2 across two records.
                    socket.getOutputStream().apply { write(byteArrayOf(0, 0)); flush(); Thread.sleep(100) }
                    socket.getOutputStream().apply { write(byteArrayOf(0, 5) + "block".toByteArray()); flush() }
                    // Waits for the client to close before closing the socket.
                    socket.getInputStream().read()
                }
            }
            val connection = connect(PnsConnector(buildTlsCertificate(client)), PeerAddress(server.peerId, loopback.address, tls.localPort))
            assertArrayEquals("block".toByteArray(), bytes(connection.request(9).data))
            connection.close()
        }
    }

    @Test
    fun aPeerThatNeverHandshakesHoldsUpNoOther() {
        val address = serve()
        // A plain socket that never starts TLS stays open while another client is served within 20
        // s.
        Socket(loopback, address.port).use {
            val request = Executors.newSingleThreadExecutor().submit<Long> {
                bytesToLong(bytes(connect(PnsConnector(buildTlsCertificate(client)), address).request(0).data))
            }
            assertEquals(7L, request.get(20, TimeUnit.SECONDS))
        }
    }

    @Test
    fun refusesAnotherPeerIdAndClosesGatedPeers() {
        val address = serve()
        // The same address with another peer id, so the certificate check fails.
        val other = PeerAddress(KeyHolder.generate().peerId, address.addressBytes, address.port)
        val error = assertThrows(Exception::class.java) { connect(PnsConnector(buildTlsCertificate(client)), other) }
        assertEquals("Invalid peer certificate", error.message)

        // The gate matches this client, so the connection is made but requests fail.
        val gated = connect(PnsConnector(buildTlsCertificate(client)), serve { it == client.peerId })
        assertThrows(IOException::class.java) { gated.request(0) }
    }

    @Test
    fun countsConnectionsAndStopClosesThem() {
        val address = serve()
        val peerServer = servers.single()
        val connector = PnsConnector(buildTlsCertificate(client))
        val first = connect(connector, address)
        val second = connect(connector, address)
        first.request(0)
        second.request(0)
        // The server counts connections on its own threads, hence the wait.
        waitFor { peerServer.getConnections().size == 2 }
        assertEquals(2, connector.getConnections().size)
        // One event for each incoming connection.
        assertEquals(listOf(PeerEvent.INCOMING_CONNECT_EVENT, PeerEvent.INCOMING_CONNECT_EVENT), events)

        first.close()
        waitFor { peerServer.getConnections().size == 1 }
        assertEquals(setOf(second), connector.getConnections())
        // Stopping the server closes the connections that remain.
        peerServer.stop()
        assertThrows(IOException::class.java) { second.request(0) }
        assertTrue(peerServer.getConnections().isEmpty())
    }
}
