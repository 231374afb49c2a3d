package dialer

import lite.peer.PeerAddress
import lite.peer.PeerId
import java.net.InetSocketAddress

/** The address of a peer that is connected from a socket address. */
fun toPeerAddress(peerId: PeerId, address: InetSocketAddress) = PeerAddress(peerId, address.address.address, address.port)
