package app.peer.tls

import lite.peer.TlsCertificate
import java.util.concurrent.ConcurrentHashMap

/** This peer's side of outgoing connections: its certificate, and the connections it holds open. */
public class PnsConnector(private val certificate: TlsCertificate) {
    private val connections: MutableSet<PeerConnection> = ConcurrentHashMap.newKeySet()

    public fun getCertificate(): TlsCertificate = certificate

    public fun register(connection: PeerConnection) {
        connections.add(connection)
    }

    public fun unregister(connection: PeerConnection) {
        connections.remove(connection)
    }

    public fun getConnections(): Set<PeerConnection> = connections
}
