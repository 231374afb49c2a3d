package relay

import kotlinx.serialization.protobuf.ProtoBuf
import lite.host.Host
import lite.peer.PeerAddress
import lite.peer.PeerAddressList
import lite.peer.PeerId
import lite.peer.encodePeerIdMultihash
import lite.peer.getRelayHopProtocol
import lite.peer.parseMultiaddrs
import quic.QuicConnection

/**
 * Asks relays for a peer's addresses (circuit relay v2 messages): the request names the target and
 * carries this host's addresses; a relay that knows the target answers with its addresses.
 */
object ConnectionDialer {
    /** What the host asks the relays for: the target, whose address is still to be found. */
    fun plan(host: Host, target: PeerId): Collection<PeerAddress> = PeerAddressList().apply { add(PeerAddress(target, ByteArray(0), 0)) }

    /** Sends the plan to the relay at the other end of the connection; gives the target's addresses. */
    fun dial(connection: QuicConnection, plan: Collection<PeerAddress>): PeerAddressList {
        // Only the first entry is used; an empty plan throws NoSuchElementException.
        val target = plan.first().peerId
        val serializer = StopMessage.StopMessageSerializer.INSTANCE as kotlinx.serialization.KSerializer<StopMessage>
        // A CONNECT message names the target by its multihash and carries no addresses.
        val request = StopMessage(
            StopMessage.Type.CONNECT,
            StopMessage.Peer(encodePeerIdMultihash(target), emptyList()), null, null
        )
        // The request goes out on the relay hop protocol, and its answer is decoded as one
        // StopMessage.
        val answer = ProtoBuf.decodeFromByteArray(
            serializer, dht.request(connection, ProtoBuf.encodeToByteArray(serializer, request), getRelayHopProtocol().name)
        )
        // An answer without a peer gives an empty list, not an error.
        val peer = answer.peer ?: return PeerAddressList()
        val result = PeerAddressList()
        // The addresses count as the target's, whatever peer the answer names.
        result.addAll(parseMultiaddrs(target, peer.addrs))
        return result
    }
}
