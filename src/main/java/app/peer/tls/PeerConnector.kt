/*
 * Opens a TLS client socket to a peer address using the connector's own certificate. It keeps the
 * link only if the certificate the remote side presents yields the expected peer id.
 */
package app.peer.tls

import lite.peer.PeerAddress
import lite.peer.PeerId
import lite.peer.extractPeerId

import java.net.InetAddress
import java.security.cert.X509Certificate

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

@Throws(Exception::class)
public fun connect(pnsConnector: PnsConnector, peeraddr: PeerAddress): PeerConnection {
    val address: InetAddress
    try {
        address = InetAddress.getByAddress(peeraddr.addressBytes)
    } catch (throwable: Throwable) {
        throw Exception("invalid address " + peeraddr.peerId.toString())
    }

    val sslFactory: SSLSocketFactory = TlsFactory.createSslContext(pnsConnector.getCertificate()).getSocketFactory()
    val socket: SSLSocket = sslFactory.createSocket(address, peeraddr.port) as SSLSocket
    val connection: PeerConnection = PeerConnection(peeraddr.peerId, pnsConnector, socket)

    try {
        // getSession runs the handshake. If it or the id check fails, the connection is closed and
        // any cause is replaced by one generic error, so only a verified connection gets
        // registered.
        val cert: X509Certificate = socket.getSession().getPeerCertificates()[0] as X509Certificate
        val peerId: PeerId = extractPeerId(cert)
        if (peerId != peeraddr.peerId) {
            throw IllegalArgumentException("Not connected to the expected peer")
        }
        pnsConnector.register(connection)
    } catch (throwable: Throwable) {
        connection.close()
        throw Exception("Invalid peer certificate")
    }

    return connection
}
