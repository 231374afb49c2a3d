/*
 * Builds the TLS pieces shared by both sides: a server socket that asks for client certificates,
 * and an SSL context holding the local certificate and key. It also encodes the 4-byte length
 * prefix that both ends use to frame responses.
 */
package app.peer.tls

import lite.peer.PeerEvent
import lite.peer.PeerId
import lite.peer.TlsCertificate
import peer.TrustAllManager
import store.BlockStore

import java.io.IOException
import java.nio.ByteBuffer
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.TrustManager

public object TlsFactory {

    public fun createServer(
        blockStore: BlockStore, events: (PeerEvent) -> Unit, isGated: (PeerId) -> Boolean, certificate: TlsCertificate, port: Int
    ): PeerServer {
        val factory = createSslContext(certificate).getServerSocketFactory()
        val serverSocket = factory.createServerSocket(port) as SSLServerSocket
        serverSocket.setReuseAddress(true)
        serverSocket.setNeedClientAuth(true)
        serverSocket.setWantClientAuth(true)

        return PeerServer(blockStore, events, isGated, serverSocket);
    }

    // 4-byte length prefix, positioned for reading
    public fun encodeLength(length: Int): ByteBuffer {
        // ByteBuffer is big-endian by default, so 20000 goes out as 00 00 4E 20. Rewinding puts
        // the position back at 0, so a channel write sends all four bytes.
        val buffer = ByteBuffer.allocate(4)
        buffer.putInt(length)
        buffer.rewind()
        return buffer
    }

    @Throws(
        IOException::class, KeyManagementException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, CertificateException::class
    )
    public fun createSslContext(certificate: TlsCertificate): SSLContext {
        val keyPass = "passphrase".toCharArray()

        val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty in-memory key store, which holds only the one key
        // entry added below.
        keyStore.load(null, null)
        keyStore.setKeyEntry("alias", certificate.getPrivateKey(), keyPass, arrayOf<Certificate>(certificate.getX509Certificate()))

        val keyManagerFactory: KeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, keyPass)

        // The callers in the accept loop and in connect check the remote identity themselves, by
        // extracting the peer id from the certificate the other side presents.
        val ctx: SSLContext = SSLContext.getInstance("TLSv1.3")
        val managers: Array<TrustManager> = arrayOf<TrustManager>(TrustAllManager())
        ctx.init(keyManagerFactory.getKeyManagers(), managers, null)
        return ctx
    }
}
