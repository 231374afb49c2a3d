package tls

/** A handshake message in its wire form, header included, as the crypto stream carries it. */
open class HandshakeMessage(val bytes: ByteArray)

/**
 * The subclasses only mark which message the bytes are. None of them parses anything.
 */
class ClientHello(bytes: ByteArray) : HandshakeMessage(bytes)

class ServerHello(bytes: ByteArray) : HandshakeMessage(bytes)

class Certificate(bytes: ByteArray) : HandshakeMessage(bytes)

class CertificateVerifyMessage(bytes: ByteArray) : HandshakeMessage(bytes)

class Finished(bytes: ByteArray) : HandshakeMessage(bytes)

/**
 * These aliases let the listener's parameters keep their message names.
 */
typealias CertificateMessage = Certificate

typealias FinishedMessage = Finished

/** Handles the handshake messages of one side. */
interface HandshakeMessageHandler

/** The client's key and the certificate that carries its public key. */
class TlsCredentials(val certificate: java.security.cert.X509Certificate, val key: java.security.PrivateKey)

/** Receives the client's handshake messages, to be sent to the server. */
interface HandshakeListener {
    /**
     * In a TLS 1.3 handshake the ClientHello comes first. Certificate and CertificateVerify come
     * only when the server asks for client authentication, and Finished comes last, after the
     * server's flight.
     */
    fun onClientHello(clientHello: ClientHello)
    fun onCertificate(certificateMessage: CertificateMessage)
    fun onCertificateVerify(certificateVerifyMessage: CertificateVerifyMessage)
    fun onFinished(finishedMessage: FinishedMessage)
}

/** Told when keys become known and what extensions the server sent. */
interface KeyListener {
    /**
     * onHandshakeKeys comes before onAppKeys.
     */
    fun onHandshakeKeys()
    fun onAppKeys()
    fun onExtensions(extensions: Array<TlsExtension>)
}
