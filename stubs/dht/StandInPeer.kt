package dht

// Stand-in for the DHT and relay peers of the libp2p network (see README, "Stand-ins"): a QUIC
// peer on this machine, on kwik's server, that answers kad FIND_NODE and relay CONNECT requests
// from its own table of peers.

import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoBuf
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.PeerId
import lite.peer.buildTlsCertificate
import lite.peer.decodePeerId
import lite.peer.encodePeerIdMultihash
import lite.peer.lengthPrefixed
import lite.peer.multiaddr
import lite.peer.readVarint
import relay.StopMessage
import tech.kwik.core.server.ApplicationProtocolConnection
import tech.kwik.core.server.ServerConnectionConfig
import tech.kwik.core.server.ServerConnector
import java.io.ByteArrayOutputStream
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.security.KeyStore

class StandInPeer(val keys: KeyHolder, private val peers: List<PeerAddress>) : AutoCloseable {
    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
    private val server: ServerConnector

    /** Where this peer is reached. */
    val address = PeerAddress(keys.peerId, socket.localAddress.address, socket.localPort)

    init {
        val certificate = buildTlsCertificate(keys)
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null)
            setKeyEntry("peer", certificate.privateKey, CharArray(0), arrayOf(certificate.x509Certificate))
        }
        server = ServerConnector.builder().withSocket(socket).withKeyStore(store, "peer", CharArray(0))
            .withLogger(tech.kwik.core.log.NullLogger())
            .withConfiguration(ServerConnectionConfig.builder().maxOpenPeerInitiatedBidirectionalStreams(10).connectionIdLength(8).build())
            .build()
        server.registerApplicationProtocol("libp2p") { _, _ ->
            object : ApplicationProtocolConnection {
                override fun acceptPeerInitiatedStream(stream: tech.kwik.core.QuicStream) {
                    val request = ByteBuffer.wrap(stream.inputStream.readAllBytes())
                    val (multistream, protocol, message) = List(3) { ByteArray(readVarint(request)).also { request.get(it) } }
                    val answer = if (String(protocol).startsWith("/ipfs/kad")) closerPeers() else relay(message)
                    stream.outputStream.write(lengthPrefixed(multistream, protocol, answer))
                    stream.outputStream.close()
                }
            }
        }
        server.start()
    }

    /** FIND_NODE: the peers of the table, as closer peers. */
    private fun closerPeers(): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x08, 4))
        // Gives every peer of the table, whatever key was asked, where a kad peer returns only
        // those closest to it.
        for (peer in peers) {
            val entry = ByteArrayOutputStream()
            entry.write(0x0a)
            entry.write(lengthPrefixed(encodePeerIdMultihash(peer.peerId)))
            entry.write(0x12)
            entry.write(lengthPrefixed(multiaddr(peer)))
            out.write(0x42)
            out.write(lengthPrefixed(entry.toByteArray()))
        }
        return out.toByteArray()
    }

    /** CONNECT: the target's addresses, when the table has them. */
    @Suppress("UNCHECKED_CAST")
    private fun relay(message: ByteArray): ByteArray {
        val serializer = StopMessage.StopMessageSerializer.INSTANCE as KSerializer<StopMessage>
        val target: PeerId? = ProtoBuf.decodeFromByteArray(serializer, message).peer?.let { decodePeerId(it.id) }
        val known = peers.filter { it.peerId == target }
        val peer = if (known.isEmpty()) null else StopMessage.Peer(encodePeerIdMultihash(known[0].peerId), known.map { multiaddr(it) })
        return ProtoBuf.encodeToByteArray(serializer, StopMessage(StopMessage.Type.STATUS, peer, null, null))
    }

    override fun close() = server.close()
}
