package tls

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import tech.kwik.agent15.ProtectionKeysType
import tech.kwik.agent15.TlsConstants
import tech.kwik.agent15.engine.ServerMessageSender
import tech.kwik.agent15.engine.TlsMessageParser
import tech.kwik.agent15.engine.TlsStatusEventHandler
import tech.kwik.agent15.engine.impl.TlsServerEngineImpl
import tech.kwik.agent15.engine.impl.TlsSessionRegistryImpl
import tech.kwik.agent15.handshake.CertificateMessage as WireCertificate
import tech.kwik.agent15.handshake.CertificateVerifyMessage as WireCertificateVerify
import tech.kwik.agent15.handshake.EncryptedExtensions
import tech.kwik.agent15.handshake.FinishedMessage as WireFinished
import tech.kwik.agent15.handshake.NewSessionTicketMessage
import tech.kwik.agent15.handshake.ServerHello as WireServerHello
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.security.KeyStore
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLEngineResult.HandshakeStatus
import javax.net.ssl.X509TrustManager

class TlsEngineTest {

    /** Records what the client engine hands out. */
    class ClientEvents : HandshakeListener, KeyListener {
        /**
         * Messages are kept in the order given; handshake takes the ClientHello off the front, so
         * later checks see only the client's second flight.
         */
        val sent = mutableListOf<HandshakeMessage>()
        val events = mutableListOf<String>()
        var extensions: Array<TlsExtension> = emptyArray()
        override fun onClientHello(clientHello: ClientHello) { sent.add(clientHello) }
        override fun onCertificate(certificateMessage: CertificateMessage) { sent.add(certificateMessage) }
        override fun onCertificateVerify(certificateVerifyMessage: CertificateVerifyMessage) { sent.add(certificateVerifyMessage) }
        override fun onFinished(finishedMessage: FinishedMessage) { sent.add(finishedMessage) }
        override fun onHandshakeKeys() { events.add("handshake keys") }
        override fun onAppKeys() { events.add("app keys") }
        override fun onExtensions(extensions: Array<TlsExtension>) { this.extensions = extensions }
    }

    companion object {
        /**
         * The client sends this as a raw extension of three bytes, and the server answers with 9,
         * 8.
         */
        const val TRANSPORT_PARAMETERS = 0x39

        fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

        fun certificate(keys: KeyPair, name: String): X509Certificate {
            val subject = X500Name("CN=$name")
            // Self-signed with serial 1; validity starts a minute back, so it holds at once, and
            // ends an hour later.
            val builder = JcaX509v3CertificateBuilder(
                subject, BigInteger.ONE, Date(System.currentTimeMillis() - 60_000),
                Date(System.currentTimeMillis() + 3_600_000), subject, keys.public
            )
            return JcaX509CertificateConverter().getCertificate(
                builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(keys.private))
            )
        }

        fun trustManager(accept: Boolean) = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                // A refusal here ends the client's handshake with BAD_CERTIFICATE.
                if (!accept) throw CertificateException("not the dialled peer")
            }
            override fun getAcceptedIssuers() = emptyArray<X509Certificate>()
        }

        /**
         * Offers a single suite, the one the agent15 server is given.
         */
        fun client(events: ClientEvents, accept: Boolean = true, clientKeys: KeyPair = keyPair()) = TlsEngine(
            "peer", trustManager(accept), TlsCredentials(certificate(clientKeys, "client"), clientKeys.private),
            listOf(CipherSuite.TLS_AES_128_GCM_SHA256),
            listOf(RawExtension(TRANSPORT_PARAMETERS, byteArrayOf(1, 2, 3)), AlpnExtension.create("libp2p")),
            events, events
        )
    }

    /** agent15's server engine: what it sends, by protection level. */
    private class Server(val tamperFinished: Boolean = false) : ServerMessageSender, TlsStatusEventHandler {
        val keys = keyPair()
        val engine = TlsServerEngineImpl(
            certificate(keys, "server"), keys.private,
            listOf(TlsConstants.SignatureScheme.ecdsa_secp256r1_sha256), this, this, TlsSessionRegistryImpl()
        )
        val initial = mutableListOf<ByteArray>()
        val handshake = mutableListOf<ByteArray>()
        var finished = false

        init {
            engine.addSupportedCiphers(listOf(TlsConstants.CipherSuite.TLS_AES_128_GCM_SHA256))
            engine.setSelectedApplicationLayerProtocol("libp2p")
        }

        /**
         * Parses one message from the client's bytes at the given protection level.
         */
        fun receive(message: HandshakeMessage, keys: ProtectionKeysType) =
            TlsMessageParser().parseAndProcessHandshakeMessage(ByteBuffer.wrap(message.bytes), engine, keys)

        override fun send(serverHello: WireServerHello) { initial.add(serverHello.bytes) }
        override fun send(encryptedExtensions: EncryptedExtensions) { handshake.add(encryptedExtensions.bytes) }
        override fun send(certificate: WireCertificate) { handshake.add(certificate.bytes) }
        override fun send(certificateVerify: WireCertificateVerify) { handshake.add(certificateVerify.bytes) }
        override fun send(finished: WireFinished) {
            // Raising the last byte spoils the Finished, so the client fails with
            // DecryptErrorAlert before it has app keys.
            handshake.add(finished.bytes.also { if (tamperFinished) it[it.size - 1] = (it[it.size - 1] + 1).toByte() })
        }
        override fun send(ticket: NewSessionTicketMessage) {}
        override fun earlySecretsKnown() {}
        override fun handshakeSecretsKnown() {}
        override fun handshakeFinished() { finished = true }
        override fun newSessionTicketReceived(ticket: tech.kwik.agent15.NewSessionTicket) {}
        /**
         * Added as the ClientHello's extensions arrive, so they go out in the server's
         * EncryptedExtensions for the client to read back.
         */
        override fun extensionsReceived(extensions: List<tech.kwik.agent15.extension.Extension>) {
            // the server answers the client's protocols and transport parameters
            engine.addServerExtensions(object : tech.kwik.agent15.extension.Extension() {
                override fun getBytes() = AlpnExtension.create("libp2p").encode()
            })
            engine.addServerExtensions(object : tech.kwik.agent15.extension.Extension() {
                override fun getBytes() = RawExtension(TRANSPORT_PARAMETERS, byteArrayOf(9, 8)).encode()
            })
        }
        override fun isEarlyDataAccepted() = false
    }

    /** Runs the client through the server's flight; gives the server. */
    private fun handshake(server: Server, events: ClientEvents, client: TlsEngine): Server {
        client.start()
        server.receive(events.sent.removeAt(0) as ClientHello, ProtectionKeysType.None)
        // Only the ServerHello comes at Initial level.
        client.received(ByteBuffer.wrap(server.initial.single()), TlsEngine.Level.Initial)
        // The rest of the flight is joined into one buffer and flipped for reading, then handed
        // over at Handshake level in a single call.
        val flight = ByteBuffer.allocate(server.handshake.sumOf { it.size })
        server.handshake.forEach { flight.put(it) }
        client.received(flight.flip(), TlsEngine.Level.Handshake)
        return server
    }

    @Test
    fun fullHandshakeGivesBothSidesTheSameSecretsAndTheServersExtensions() {
        val events = ClientEvents()
        val client = client(events)
        val server = handshake(Server(), events, client)
        // agent15's server asks for no client certificate: the client sends only its Finished
        server.receive(events.sent.single() as Finished, ProtectionKeysType.Handshake)

        assertEquals(listOf("handshake keys", "app keys"), events.events)
        val keys = client.keyMaterial()
        assertEquals(CipherSuite.TLS_AES_128_GCM_SHA256, keys.cipherSuite)
        assertArrayEquals(server.engine.clientApplicationTrafficSecret, keys.clientAppSecret)
        assertArrayEquals(server.engine.serverApplicationTrafficSecret, keys.serverAppSecret)
        assertArrayEquals(server.engine.serverHandshakeTrafficSecret, keys.serverHandshakeSecret)
        assertEquals(true, server.finished)

        val alpn = events.extensions.filterIsInstance<AlpnExtension>().single()
        assertArrayEquals(arrayOf("libp2p"), alpn.protocols)
        val parameters = events.extensions.filterIsInstance<RawExtension>().single()
        assertEquals(TRANSPORT_PARAMETERS, parameters.type)
        assertArrayEquals(byteArrayOf(9, 8), parameters.data)
    }

    @Test
    fun refusedCertificateAndBadFinishedEndTheHandshakeWithTheirAlerts() {
        val refusing = ClientEvents()
        val refused = assertThrows(Alert::class.java) { handshake(Server(), refusing, client(refusing, accept = false)) }
        assertEquals(AlertDescription.BAD_CERTIFICATE, refused.alertDescription)

        val events = ClientEvents()
        val client = client(events)
        assertThrows(DecryptErrorAlert::class.java) { handshake(Server(tamperFinished = true), events, client) }
        // Failing on the server's Finished leaves the handshake secrets set and no application
        // secret.
        assertEquals(listOf("handshake keys"), events.events)
        assertNull(client.keyMaterial().clientAppSecret)
        assertNotNull(client.keyMaterial().clientHandshakeSecret)
    }

    /**
     * TLS 1.3 record protection for one direction (RFC 8446, 5.2 and 7.3), so that the JDK's
     * server engine, which speaks records, can be run against the client's bare messages.
     */
    private class Protection(secret: ByteArray) {
        /**
         * A 16-byte AES key and 12-byte IV come from the traffic secret; each direction has its
         * own instance and sequence.
         */
        private val key = SecretKeySpec(expandLabel(secret, "key", 16), "AES")
        private val iv = expandLabel(secret, "iv", 12)
        private var sequence = 0L

        private fun cipher(mode: Int, header: ByteArray): Cipher {
            val nonce = iv.copyOf()
            // The sequence number, big-endian, is XORed into the last 8 bytes of the IV: record 1
            // flips only the lowest bit of the last byte.
            for (i in 0 until 8) nonce[11 - i] = (nonce[11 - i].toInt() xor (sequence shr (8 * i)).toInt()).toByte()
            // Each sealed or opened record uses up one number, so records must pass through in the
            // order they were sent.
            sequence++
            return Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(mode, key, GCMParameterSpec(128, nonce))
                updateAAD(header)
            }
        }

        fun seal(type: Int, content: ByteArray): ByteArray {
            // Outer type 23 with legacy version 3, 3; the two length bytes are filled in next, and
            // the whole header is authenticated.
            val header = byteArrayOf(23, 3, 3, 0, 0)
            // The length is the content plus one inner type byte plus the 16-byte tag: "ping"
            // gives 4 + 1 + 16 = 21.
            ByteBuffer.wrap(header, 3, 2).putShort((content.size + 17).toShort())
            return header + cipher(Cipher.ENCRYPT_MODE, header).doFinal(content + type.toByte())
        }

        /** Gives the inner content type and the content. */
        fun open(header: ByteArray, payload: ByteArray): Pair<Int, ByteArray> {
            val plain = cipher(Cipher.DECRYPT_MODE, header).doFinal(payload)
            // Zero padding is stripped from the end, and the last non-zero byte is the inner
            // content type.
            val end = plain.indexOfLast { it.toInt() != 0 }
            return plain[end].toInt() to plain.copyOf(end)
        }

        companion object {
            /**
             * One HMAC block of HKDF-Expand, HMAC(secret, info followed by 1), which covers
             * lengths up to 32 bytes.
             */
            fun expandLabel(secret: ByteArray, label: String, length: Int): ByteArray {
                val name = "tls13 $label".toByteArray()
                // info is the output length in two bytes, the label's length, "tls13 " plus the
                // label, and a zero-length context.
                val info = ByteBuffer.allocate(4 + name.size).putShort(length.toShort()).put(name.size.toByte())
                    .put(name).put(0).array()
                val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
                return mac.doFinal(info + 1).copyOf(length)
            }
        }
    }

    private fun jdkServer(clientChain: MutableList<X509Certificate>): SSLEngine {
        val keys = keyPair()
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null)
            // Store entry and key manager share the empty password.
            setKeyEntry("server", keys.private, CharArray(0), arrayOf(certificate(keys, "server")))
        }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(store, CharArray(0)) }.keyManagers
        // Accepts every peer and records the client chain it is shown.
        val recording = object : X509TrustManager by trustManager(true) {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) { clientChain.addAll(chain) }
        }
        val context = SSLContext.getInstance("TLSv1.3").apply { init(keyManagers, arrayOf(recording), null) }
        return context.createSSLEngine().apply {
            useClientMode = false
            // needClientAuth makes the server ask for a certificate, so the client sends
            // Certificate and CertificateVerify before its Finished.
            needClientAuth = true
            enabledProtocols = arrayOf("TLSv1.3")
            sslParameters = sslParameters.apply { applicationProtocols = arrayOf("libp2p") }
        }
    }

    /** Feeds records to the server and gives the records it answers with, and any application data. */
    private fun exchange(server: SSLEngine, input: ByteArray): Pair<List<ByteArray>, String> {
        // 65536 bytes is more than any TLS record needs.
        val application = ByteBuffer.allocate(1 shl 16)
        val incoming = ByteBuffer.wrap(input)
        while (incoming.hasRemaining()) {
            // Loops until all input is used up, running delegated tasks whenever the engine asks
            // for them.
            server.unwrap(incoming, application)
            while (server.handshakeStatus == HandshakeStatus.NEED_TASK) server.delegatedTask.run()
        }
        val out = ByteBuffer.allocate(1 shl 16)
        // Wraps with no application data while the server still has handshake records to send.
        while (server.handshakeStatus == HandshakeStatus.NEED_WRAP) {
            server.wrap(ByteBuffer.allocate(0), out)
            while (server.handshakeStatus == HandshakeStatus.NEED_TASK) server.delegatedTask.run()
        }
        out.flip()
        val records = mutableListOf<ByteArray>()
        while (out.hasRemaining()) {
            // The record length is the unsigned short at offset 3; with the 5-byte header, a
            // length of 0x0120 gives a 293-byte record.
            val record = ByteArray(5 + (out.getShort(out.position() + 3).toInt() and 0xffff))
            out.get(record)
            records.add(record)
        }
        return records to String(application.array(), 0, application.position())
    }

    @Test
    fun handshakeWithClientCertificateAgainstTheJdkServer() {
        val events = ClientEvents()
        val clientKeys = keyPair()
        val client = client(events, clientKeys = clientKeys)
        val clientChain = mutableListOf<X509Certificate>()
        val server = jdkServer(clientChain)

        client.start()
        val hello = events.sent.removeAt(0).bytes
        // A plaintext handshake record: type 22, legacy version 0x0301, the message length, then
        // the ClientHello.
        val helloRecord = ByteBuffer.allocate(5 + hello.size).put(22).putShort(0x0301).putShort(hello.size.toShort()).put(hello).array()
        var serverProtection: Protection? = null
        for (record in exchange(server, helloRecord).first) {
            val payload = record.copyOfRange(5, record.size)
            when (record[0].toInt()) {
                22 -> {
                    client.received(ByteBuffer.wrap(payload), TlsEngine.Level.Initial)
                    // The ServerHello gives the client its handshake secrets, so the server's
                    // protected records can be opened from here on.
                    serverProtection = Protection(client.keyMaterial().serverHandshakeSecret!!)
                }
                23 -> {
                    val (type, content) = serverProtection!!.open(record.copyOf(5), payload)
                    // Each protected record in this flight must carry handshake messages.
                    assertEquals(22, type)
                    client.received(ByteBuffer.wrap(content), TlsEngine.Level.Handshake)
                }
            }
        }
        assertEquals(listOf("handshake keys", "app keys"), events.events)
        assertArrayEquals(arrayOf("libp2p"), events.extensions.filterIsInstance<AlpnExtension>().single().protocols)
        assertEquals(listOf(Certificate::class, CertificateVerifyMessage::class, Finished::class), events.sent.map { it::class })

        val keys = client.keyMaterial()
        val clientProtection = Protection(keys.clientHandshakeSecret!!)
        // The client's flight is sealed in order under its handshake secret and joined into one
        // input.
        val flight = events.sent.map { clientProtection.seal(22, it.bytes) }.reduce { a, b -> a + b }
        val (tickets, _) = exchange(server, flight)
        assertEquals(certificate(clientKeys, "client").publicKey, clientChain.single().publicKey)

        // each side reads what the other protected with the application secrets
        val (_, received) = exchange(server, Protection(keys.clientAppSecret!!).seal(23, "ping".toByteArray()))
        assertEquals("ping", received)
        val reply = ByteBuffer.allocate(1 shl 16)
        server.wrap(ByteBuffer.wrap("pong".toByteArray()), reply)
        val serverApp = Protection(keys.serverAppSecret!!)
        // The server's records after the handshake came under its application secret; opening them
        // first moves the sequence on to the number pong was sealed with.
        tickets.forEach { serverApp.open(it.copyOf(5), it.copyOfRange(5, it.size)) }
        val pong = reply.flip().let { ByteArray(it.remaining()).also { bytes -> it.get(bytes) } }
        assertEquals(23 to "pong", serverApp.open(pong.copyOf(5), pong.copyOfRange(5, pong.size)).let { it.first to String(it.second) })
    }
}
