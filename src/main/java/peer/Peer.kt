package peer

import lite.peer.PeerAddress
import java.nio.ByteBuffer
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/** A block that a peer sent, with the address it came from. */
class ServiceResponse(val address: PeerAddress, val data: ByteBuffer)

/**
 * Accepts every certificate during the TLS handshake: a peer is known by the peer id that its
 * certificate carries, which the connection checks once the handshake is done.
 */
class TrustAllManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
