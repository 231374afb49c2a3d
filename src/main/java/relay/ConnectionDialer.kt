package relay

import lite.host.Host
import lite.peer.PeerAddress
import lite.peer.PeerAddressList
import lite.peer.PeerId
import quic.QuicConnection

object ConnectionDialer {
    fun plan(host: Host, target: PeerId): Collection<PeerAddress> = TODO("issue 7")

    fun dial(connection: QuicConnection, plan: Collection<PeerAddress>): PeerAddressList = TODO("issue 7")
}
