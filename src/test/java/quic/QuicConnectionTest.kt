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
    private val servers = mutableListOf<ServerConnector>()

    @After
    fun stop() = servers.forEach { it.close() }

    /** kwik's QUIC server with a peer's libp2p certificate; each stream echoes the protocol and answers. */
    private fun peer(keys: KeyHolder): Int {
        val certificate = buildTlsCertificate(keys)
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null)
            setKeyEntry("peer", certificate.privateKey, CharArray(0), arrayOf(certificate.x509Certificate))
        }
        val socket = DatagramSocket(0, loopback)
        val server = ServerConnector.builder().withSocket(socket).withKeyStore(store, "peer", CharArray(0))
            .withLogger(tech.kwik.core.log.NullLogger())
            .withConfiguration(ServerConnectionConfig.builder().maxIdleTimeoutInSeconds(30)
                .maxOpenPeerInitiatedBidirectionalStreams(10).connectionIdLength(8).build())
            .build()
        server.registerApplicationProtocol("libp2p") { _, _ ->
            object : ApplicationProtocolConnection {
                override fun acceptPeerInitiatedStream(stream: tech.kwik.core.QuicStream) {
                    val request = stream.inputStream.readAllBytes()
                    // the multistream line, the protocol line, then the request
                    val reader = java.nio.ByteBuffer.wrap(request)
                    val lines = List(3) { ByteArray(lite.peer.readVarint(reader)).also { reader.get(it) } }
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
        val closed = CountDownLatch(1)
        override fun onStreamOpened(stream: QuicStream) {}
        override fun onData(stream: QuicStream, data: ByteArray) { this.data.add(String(data)) }
        override fun onStreamClosed(stream: QuicStream) = closed.countDown()
        override fun onError(error: Throwable) = closed.countDown()
    }

    @Test
    fun connectsToALibp2pPeerAndExchangesOnAStream() {
        val keys = KeyHolder.generate()
        val port = peer(keys)
        val connection = ConnectionFactory.instance.connect(host(), PeerAddress(keys.peerId, loopback.address, port))
        assertTrue(connection.isConnected())
        assertEquals(keys.peerId, connection.getRemotePeerId())

        val requester = Requester()
        val stream = StreamHandler.FACTORY.acceptRequestStream(connection, requester)
        stream.write(lengthPrefixed("/multistream/1.0.0\n".toByteArray(), "/ipfs/id/1.0.0\n".toByteArray(), "hello".toByteArray()), true)
        assertTrue(requester.closed.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("echo hello"), requester.data)

        connection.closeNoError()
        Thread.sleep(500)
        assertFalse(connection.isConnected())
    }

    @Test
    fun refusesAnotherPeerIdAndAPortWhereNothingAnswers() {
        val port = peer(KeyHolder.generate())
        val other: PeerId = KeyHolder.generate().peerId
        assertThrows(ConnectException::class.java) {
            ConnectionFactory.instance.connect(host(), PeerAddress(other, loopback.address, port))
        }
        val silent = DatagramSocket(0, loopback)
        silent.use {
            val error = assertThrows(Exception::class.java) {
                ConnectionFactory.instance.connect(host(), PeerAddress(other, loopback.address, it.localPort))
            }
            assertTrue(error.toString(), error is java.util.concurrent.TimeoutException || error is ConnectException)
        }
    }
}
