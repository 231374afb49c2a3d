package lite.host

import event.EventSink
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.PeerId
import lite.peer.ProtocolRegistry
import lite.peer.buildTlsCertificate
import lite.peer.parseAddressBytes
import quic.ConnectionManager
import java.nio.ByteBuffer

/**
 * This peer on the network: its keys and the certificate made from them, the protocols it answers,
 * its client connections, and the DHT peers it starts from.
 */
class Host(val keys: KeyHolder, val bootstrap: List<PeerAddress>, events: EventSink) {
    val tlsCertificate = buildTlsCertificate(keys)
    val protocols = ProtocolRegistry()
    val connectionHandler = ConnectionManager(events)
}

object Dialer {
    /** The address that multiaddr bytes give for a peer, or null. */
    fun createAddress(peerId: PeerId, multiaddr: ByteArray): PeerAddress? = parseAddressBytes(ByteBuffer.wrap(multiaddr), peerId)
}
