package tls

import tech.kwik.agent15.ProtectionKeysType
import tech.kwik.agent15.TlsConstants
import tech.kwik.agent15.TlsProtocolException
import tech.kwik.agent15.alert.ErrorAlert
import tech.kwik.agent15.engine.CertificateWithPrivateKey
import tech.kwik.agent15.engine.ClientMessageSender
import tech.kwik.agent15.engine.TlsMessageParser
import tech.kwik.agent15.engine.TlsStatusEventHandler
import tech.kwik.agent15.engine.impl.TlsClientEngineImpl
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension
import tech.kwik.agent15.extension.UnknownExtension
import tech.kwik.agent15.NewSessionTicket
import java.nio.ByteBuffer
import javax.net.ssl.X509TrustManager
import tech.kwik.agent15.extension.Extension as WireExtension
import tech.kwik.agent15.handshake.CertificateMessage as WireCertificate
import tech.kwik.agent15.handshake.CertificateVerifyMessage as WireCertificateVerify
import tech.kwik.agent15.handshake.ClientHello as WireClientHello
import tech.kwik.agent15.handshake.FinishedMessage as WireFinished

/**
 * The client side of a TLS 1.3 handshake as QUIC runs it (RFC 9001): handshake messages only, no
 * record layer. The messages, key schedule and checks are handed on to agent15's client engine;
 * this class gives the client's messages to the HandshakeListener, the key events and the server's
 * extensions to the KeyListener, and turns agent15's alerts into this package's.
 */
class TlsEngine(
    serverName: String, trustManager: X509TrustManager, credentials: TlsCredentials,
    cipherSuites: List<*>, private val extensions: List<TlsExtension>,
    private val handshakeListener: HandshakeListener, private val keyListener: KeyListener
) {
    /** The protection of the messages that arrive: none (Initial), handshake or 1-RTT keys. */
    enum class Level(internal val keys: ProtectionKeysType) {
        /**
         * Each level names the agent15 key type that the parser uses to check the messages of that
         * level.
         */
        Initial(ProtectionKeysType.None), Handshake(ProtectionKeysType.Handshake), App(ProtectionKeysType.Application)
    }

    /** The negotiated cipher suite and the traffic secrets known so far (null until then). */
    class KeyMaterial(
        val cipherSuite: CipherSuite?,
        val clientHandshakeSecret: ByteArray?, val serverHandshakeSecret: ByteArray?,
        val clientAppSecret: ByteArray?, val serverAppSecret: ByteArray?
    )

    /**
     * Sender and Status are inner classes, so agent15's callbacks reach this engine's listeners.
     */
    private val engine = TlsClientEngineImpl(Sender(), Status())
    private val parser = TlsMessageParser()

    init {
        engine.setServerName(serverName)
        engine.setTrustManager(trustManager)
        // libp2p certificates name no host: the trust manager checks the peer id they carry.
        engine.setHostnameVerifier { _, _ -> true }
        /**
         * Every suite must be a CipherSuite whose code agent15 knows; otherwise construction
         * throws.
         */
        engine.addSupportedCiphers(cipherSuites.map { suite ->
            TlsConstants.CipherSuite.entries.first { it.value == (suite as CipherSuite).code }
        })
        // agent15 accepts in the server's answer only the extension classes that it sent
        engine.addExtensions(extensions.map { extension ->
            if (extension is AlpnExtension) {
                // ALPN goes over as agent15's own class so that the server's answer can be matched
                // to it. Other extensions are sent as their encoded bytes.
                ApplicationLayerProtocolNegotiationExtension(extension.protocols.toList())
            } else object : WireExtension() {
                override fun getBytes() = extension.encode()
            }
        })
        /**
         * The same certificate and key answer every certificate request from the server.
         */
        engine.setClientCertificateCallback { CertificateWithPrivateKey(credentials.certificate, credentials.key) }
    }

    /** Starts the handshake: the ClientHello goes to the HandshakeListener. */
    @Throws(Alert::class)
    fun start() = translate { engine.startHandshake() }

    /** Handles the server's handshake messages, one or more whole ones, that arrived at a level. */
    @Throws(Alert::class)
    fun received(messages: ByteBuffer, level: Level) = translate {
        // Several messages in one buffer are handled in order until the buffer is used up.
        while (messages.hasRemaining()) {
            parser.parseAndProcessHandshakeMessage(messages, engine, level.keys)
        }
    }

    fun keyMaterial(): KeyMaterial {
        // Null until the server's choice is known, or when getByCode has no suite for its code.
        val suite = engine.selectedCipher?.let { CipherSuite.getByCode()[it.value] as CipherSuite? }
        return KeyMaterial(
            suite, engine.clientHandshakeTrafficSecret, engine.serverHandshakeTrafficSecret,
            engine.clientApplicationTrafficSecret, engine.serverApplicationTrafficSecret
        )
    }

    private fun translate(block: () -> Unit) {
        try {
            block()
        } catch (alert: ErrorAlert) {
            // first() throws if agent15 reports a code that AlertDescription lacks.
            val description = AlertDescription.entries.first { it.code == alert.alertDescription().value.toInt() }
            throw when (description) {
                AlertDescription.DECODE_ERROR -> DecodeErrorAlert(alert.message)
                AlertDescription.DECRYPT_ERROR -> DecryptErrorAlert(alert.message)
                AlertDescription.UNEXPECTED_MESSAGE -> UnexpectedMessageException(alert.message)
                else -> Alert(alert.message, description)
            }
        } catch (exception: TlsProtocolException) {
            // Any other agent15 protocol error becomes internal_error.
            throw Alert(exception.message, AlertDescription.INTERNAL_ERROR)
        }
    }

    /** The server's extension of a type that the client sent is read through the client's one. */
    private fun toTlsExtension(extension: WireExtension): TlsExtension {
        // agent15 keeps an extension of a type that it does not know whole, header included
        val buffer = ByteBuffer.wrap(if (extension is UnknownExtension) extension.data else extension.bytes)
        val type = buffer.getShort().toInt() and 0xffff
        // Skips the 2-byte length after the type. For bytes 00 10 00 05 followed by five bytes,
        // the type is 16 and the data is the five bytes from index 4.
        val data = buffer.slice(buffer.position() + 2, buffer.remaining() - 2)
        // A type the client did not send is kept raw, with its data.
        val sent = extensions.firstOrNull { it.type == type } ?: RawExtension(type, ByteArray(0))
        return sent.parse(data)
    }

    private inner class Sender : ClientMessageSender {
        /**
         * Each agent15 message is passed on as its bytes, header included.
         */
        override fun send(clientHello: WireClientHello) = handshakeListener.onClientHello(ClientHello(clientHello.bytes))

        override fun send(finished: WireFinished) = handshakeListener.onFinished(Finished(finished.bytes))

        override fun send(certificate: WireCertificate) = handshakeListener.onCertificate(Certificate(certificate.bytes))

        override fun send(certificateVerify: WireCertificateVerify) =
            handshakeListener.onCertificateVerify(CertificateVerifyMessage(certificateVerify.bytes))
    }

    private inner class Status : TlsStatusEventHandler {
        /**
         * Early data and session tickets are not used, and early data is never accepted.
         */
        override fun earlySecretsKnown() {}

        override fun handshakeSecretsKnown() = keyListener.onHandshakeKeys()

        /**
         * Once the handshake is finished the application keys are known.
         */
        override fun handshakeFinished() = keyListener.onAppKeys()

        override fun newSessionTicketReceived(ticket: NewSessionTicket) {}

        override fun extensionsReceived(extensions: List<WireExtension>) =
            keyListener.onExtensions(extensions.map { toTlsExtension(it) }.toTypedArray())

        override fun isEarlyDataAccepted() = false
    }
}
