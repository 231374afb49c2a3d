/*
 * Helpers for peer identity, addressing and protocols. They convert peer ids between byte, Base58,
 * base-36 and URI forms, decode binary addresses into PeerAddress values and measure XOR distance
 * between SHA-256 keys. They also build and read back a self-signed TLS certificate that carries
 * the peer's public key in an extension. Protocol ids are shared instances handed out by getters
 * and protocolOf. Reachability helpers drop non-public addresses before probing the rest.
 * findPeerAddresses runs dialing on a thread pool that is shut down once a connection yields
 * addresses.
 */
@file:OptIn(ExperimentalEncodingApi::class)
@file:JvmName("PeerUtils")

package lite.peer

import dht.DialService
import lite.cert.ASN1OctetString
import lite.cert.Asn1ObjectIdentifier
import lite.cert.Asn1Value
import lite.cert.ContentSigner
import lite.cert.DEROctetString
import lite.cert.DLSequence
import lite.cert.JcaContentSignerBuilder
import lite.cert.SubjectPublicKeyInfo
import lite.cert.X500Name
import lite.cert.X509CertificateBuilder
import lite.cert.toAsn1Primitive
import lite.cert.toCertificate
import lite.host.Dialer
import lite.host.Host
import quic.ChunkDecoder
import quic.LongCodec
import quic.QuicConnection
import relay.ConnectionDialer
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URI
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Single shared instances: protocolOf and the getters below return these same objects, not new
 * ones.
 */
private val MULTISTREAM_PROTOCOL = ProtocolId("/multistream/1.0.0", true)
private val KAD_PROTOCOL = ProtocolId("/ipfs/kad/1.0.0", false)
private val ID_PROTOCOL = ProtocolId("/ipfs/id/1.0.0", true)
private val RELAY_HOP_PROTOCOL = ProtocolId("/libp2p/circuit/relay/0.2.0/hop", true)
private val RELAY_STOP_PROTOCOL = ProtocolId("/libp2p/circuit/relay/0.2.0/stop", true)
private val ID_PUSH_PROTOCOL = ProtocolId("/ipfs/id/push/1.0.0", false)
/**
 * Prefix that encodeProtobufPublicKey writes before the raw key and that parseProtobufPublicKey
 * requires.
 */
private val KEY_PREFIX = byteArrayOf(0x08, 0x01, 0x12, 0x20)
/**
 * Prefix that encodePeerIdMultihash prepends and decodePeerId strips; it is two bytes longer than
 * KEY_PREFIX and ends with the same four bytes.
 */
private val PEER_ID_PREFIX = byteArrayOf(0, 36, 8, 1, 18, 32)

/**
 * OID_VERSION is this prefix followed by 1.1, and formatOid turns it into the dotted string used
 * to find the certificate extension.
 */
private val OID_PREFIX = intArrayOf(1, 3, 6, 1, 4, 1, 53594)
private val OID_VERSION = appendOidPrefix(intArrayOf(1, 1))
/**
 * A single array is shared by every empty result, so writing into it would change what all holders
 * see.
 */
private val EMPTY_BYTES = ByteArray(0)


fun encodeProtobufPublicKey(peerId: PeerId): ByteArray {
    return concatBytes(KEY_PREFIX, peerId.toBytes())
}

/**
 * Inverse of encodeProtobufPublicKey: raw must start with KEY_PREFIX and be longer than it. Too
 * short an input makes startsWith throw IllegalArgumentException, and a wrong prefix throws
 * IllegalStateException; the bytes after the prefix become the peer id.
 */
fun parseProtobufPublicKey(raw: ByteArray): PeerId {
    val prefix: ByteArray = KEY_PREFIX
    if (!startsWith(prefix, raw)) {
        throw IllegalStateException("Only Ed25519 expected")
    }
    return PeerId(raw.copyOfRange(prefix.size, raw.size))
}

/**
 * True for wildcard, link-local, loopback and site-local addresses; the reachability helpers skip
 * these without probing them.
 */
fun isNonPublicAddress(inetAddress: InetAddress): Boolean {
    return inetAddress.isAnyLocalAddress ||
            inetAddress.isLinkLocalAddress ||
            inetAddress.isLoopbackAddress ||
            inetAddress.isSiteLocalAddress
}

fun isReachable(inetAddress: InetAddress): Boolean {
    return try {
        // Waits at most 250 ms; any exception is logged and counts as unreachable.
        inetAddress.isReachable(250)
    } catch (throwable: Throwable) {
        logError(throwable)
        false
    }
}

/**
 * Only the hashes are used, so targets play no part in the distance.
 */
fun keyDistance(a: Key, b: Key): BigInteger {
    return xorDistance(a.hash, b.hash)
}

/**
 * The XOR of the two hashes read as an unsigned number, so a closer key always has a smaller
 * distance.
 */
fun xorDistance(a: ByteArray, b: ByteArray): BigInteger {
    return BigInteger(1, xorBytes(a, b))
}

fun loopbackAddress(peerId: PeerId, port: Int): PeerAddress {
    val address = InetAddress.getLoopbackAddress().address
    return PeerAddress(peerId, address, port)
}

fun encodePeerIdMultihash(peerId: PeerId): ByteArray {
    return concatBytes(PEER_ID_PREFIX, peerId.toBytes())
}

/**
 * Fixed 8-byte encoding; bytesToLong reverses it and rejects any other length.
 */
fun longToBytes(l: Long): ByteArray {
    return LongCodec.encode(l, 8)
}


/**
 * Reads the buffer as a run of varint tags, each followed by its value. Tags whose tagSize is 0
 * carry no value and are skipped, and any tag that readOption cannot decode makes the whole result
 * null. Byte-array values set the address and integer values set the port, later ones replacing
 * earlier ones. An address is returned only when both a positive port and address bytes were seen;
 * any exception is logged and also gives null.
 */
fun parseAddressBytes(cis: ByteBuffer, peerId: PeerId): PeerAddress? {
    var address: ByteArray? = null
    var port = 0

    try {
        while (cis.hasRemaining()) {
            val tag = readVarint(cis)
            val size = tagSize(tag)
            if (size == 0) {
                continue
            }

            val obj = readOption(tag, cis) ?: return null
            if (obj is ByteArray) {
                address = obj
            }
            if (obj is Int) {
                port = obj.toInt()
            }

        }

    } catch (throwable: Throwable) {
        logError(throwable)
        return null
    }
    if (port > 0 && address != null) {
        return PeerAddress(peerId, address, port)
    }
    return null
}

/**
 * Returns null instead of throwing when raw lacks PEER_ID_PREFIX or is not longer than it, because
 * the IllegalArgumentException from startsWith is caught and logged here.
 */
fun decodePeerId(raw: ByteArray): PeerId? {
    try {
        val prefix = PEER_ID_PREFIX
        if (startsWith(prefix, raw)) {
            return PeerId(raw.copyOfRange(prefix.size, raw.size))
        }
    } catch (ignore: Throwable) {
        logError(ignore)
    }
    return null
}


/**
 * Checks that a is a prefix of b. a must be strictly shorter than b, so an input no longer than
 * the prefix throws instead of returning false.
 */
private fun startsWith(a: ByteArray, b: ByteArray): Boolean {
    if (a.size >= b.size) {
        throw IllegalArgumentException("Prefix not smaller")
    }
    for (i in a.indices) {
        if (a[i] != b[i]) {
            return false
        }
    }
    return true
}

/**
 * Joins the parts with dots, giving "1.3.6.1.4.1.53594.1.1" from the prefix and the appended 1, 1.
 */
private fun formatOid(): String {
    var result = ""
    val length = OID_VERSION.size
    for (i in 0 until length) {
        if (i > 0) {
            result += "."
        }
        result += OID_VERSION[i]
    }
    return result
}


/**
 * Maps a protocol string to its shared ProtocolId, so equal strings always give the same instance;
 * any string other than the six listed throws.
 */
@Throws(Exception::class)
fun protocolOf(protocol: String): ProtocolId {
    return when (protocol) {
        "/ipfs/kad/1.0.0" -> KAD_PROTOCOL
        "/ipfs/id/1.0.0" -> ID_PROTOCOL
        "/ipfs/id/push/1.0.0" -> ID_PUSH_PROTOCOL
        "/multistream/1.0.0" -> MULTISTREAM_PROTOCOL
        "/libp2p/circuit/relay/0.2.0/stop" -> RELAY_STOP_PROTOCOL
        "/libp2p/circuit/relay/0.2.0/hop" -> RELAY_HOP_PROTOCOL
        else -> {
            throw Exception("unhandled protocol $protocol")
        }
    }
}

// IPv6 addresses of interfaces that are up, without any-local, link-local, loopback and site-local ones
fun getGlobalIpv6Addresses(): List<InetAddress> {
    val list = ArrayList<InetAddress>()

    try {
        // Any failure while listing interfaces or their addresses is rethrown wrapped in
        // IllegalStateException.
        val interfaceEnumeration = NetworkInterface.getNetworkInterfaces()
        for (networkInterface in interfaceEnumeration) {
            if (networkInterface.isUp) {
                val addressEnumeration = networkInterface.inetAddresses
                for (iNetAddress in addressEnumeration) {
                    if (iNetAddress is Inet6Address) {
                        if (!isNonPublicAddress(iNetAddress)) {
                            list.add(iNetAddress)
                        }
                    }
                }
            }
        }
    } catch (throwable: Throwable) {
        throw IllegalStateException(throwable)
    }
    return list

}

fun getKadProtocol(): ProtocolId {
    return KAD_PROTOCOL
}

fun getIdProtocol(): ProtocolId {
    return ID_PROTOCOL
}

fun getIdPushProtocol(): ProtocolId {
    return ID_PUSH_PROTOCOL
}

fun getEmptyBytes(): ByteArray {
    return EMPTY_BYTES
}

fun getOidString(): String {
    return formatOid()
}

fun getMultistreamProtocol(): ProtocolId {
    return MULTISTREAM_PROTOCOL
}

/**
 * Keeps the public addresses that answer within isReachable's timeout, probing them one after
 * another in list order. Address bytes whose length InetAddress.getByAddress rejects throw
 * UnknownHostException, which is not caught here.
 */
@Throws(UnknownHostException::class)
fun filterReachable(peeraddrs: PeerAddressList): PeerAddressList {
    val result = PeerAddressList()
    for (peerAddress in peeraddrs) {
        val address = InetAddress.getByAddress(peerAddress.getAddressBytes())
        if (!isNonPublicAddress(address)) {
            if (isReachable(address)) {
                result.add(peerAddress)
            }
        }
    }
    return result

}

/**
 * OID_VERSION calls this during top-level initialization. That works because OID_PREFIX is
 * declared, and so initialized, before OID_VERSION.
 */
private fun appendOidPrefix(ints: IntArray): IntArray {
    return concatInts(OID_PREFIX, ints)
}

fun getRelayHopProtocol(): ProtocolId {
    return RELAY_HOP_PROTOCOL
}

fun getRelayStopProtocol(): ProtocolId {
    return RELAY_STOP_PROTOCOL
}

/**
 * Returns the first address in list order that decodes, is public and answers a probe. It returns
 * null when the peer id does not decode or no address qualifies.
 */
@Throws(UnknownHostException::class)
fun firstReachableAddress(peerIdRaw: ByteArray, addresses: List<ByteArray>): PeerAddress? {
    val peerId = decodePeerId(peerIdRaw)
    if (peerId != null) {
        val peerAddresses = parseMultiaddrs(peerId, addresses)

        for (entry in peerAddresses) {
            val address = InetAddress.getByAddress(entry.getAddressBytes())
            if (!isNonPublicAddress(address)) {
                if (isReachable(address)) {
                    return entry
                }
            }
        }

    }
    return null
}

/**
 * Tags 4 and 41 give a byte array whose fixed length comes from readTagLength (4 and 16 bytes).
 * Tag 273 gives a two-byte number, and every other tag gives null. A buffer that runs short is
 * caught here and also gives null.
 */
private fun readOption(tag: Int, buffer: ByteBuffer): Any? {
    try {
        val len = readTagLength(tag, buffer)
        if (tag == 4 || tag == 41) {
            val ret = ByteArray(len)
            buffer.get(ret)
            return ret
        } else if (tag == 273) {
            // Big-endian unsigned read, e.g. bytes 0x1F 0x90 give 31 * 256 + 144 = 8080.
            val value = (buffer.get().toInt() and 255 shl 8) or (buffer.get().toInt() and 255)
            return value
        }
    } catch (ignore: Throwable) {
    }
    return null
}

fun readPayload(data: ByteBuffer): ByteArray {
    return readLengthPrefixed(data)
}

/**
 * Value sizes in bits: 0 means the tag has no value, and -1 means the length is read from the
 * buffer as a varint.
 */
private fun tagSize(tag: Int): Int {
    when (tag) {
        4 -> {
            return 32
        }
        41 -> {
            return 128
        }
        273 -> {
            return 16
        }
        461 -> {
            return 0
        }
    }
    return -1
}

private fun readTagLength(tag: Int, buffer: ByteBuffer): Int {
    val tagSize = tagSize(tag)
    if (tagSize > 0) {
        // Converts bits to bytes, e.g. 128 bits gives 16.
        return tagSize / 8
    } else if (tagSize == 0) {
        return 0
    }
    return readVarint(buffer)

}

// Reads chunks until one is found that the decoder does not skip
private fun readLengthPrefixed(buffer: ByteBuffer): ByteArray {
    // Each chunk that is skipped stays consumed, so the buffer position ends after the returned
    // chunk. An exhausted buffer or an empty allocation gives the shared EMPTY_BYTES.
    if (buffer.remaining() == 0) {
        return EMPTY_BYTES
    }
    val data = ChunkDecoder.allocateBuffer(buffer)
    if (data.isEmpty()) {
        return EMPTY_BYTES
    }
    buffer.get(data)
    val check = ByteBuffer.wrap(data)
    if (ChunkDecoder.matches(check)) {
        return readLengthPrefixed(buffer)
    }
    return data
}


/**
 * The result has a's length, so b must be at least as long as a; byte i is the XOR of a[i] and
 * b[i].
 */
private fun xorBytes(a: ByteArray, b: ByteArray): ByteArray {
    val result = ByteArray(a.size)
    for (i in a.indices) {
        result[i] = (0xff and a[i].toInt() xor b[i].toInt()).toByte()
    }
    return result
}

/**
 * Makes a self-signed certificate for a fresh secp256r1 key pair: subject equals issuer and a
 * random 64-bit serial goes into the subject name. The peer's identity key signs
 * "libp2p-tls-handshake:" followed by the certificate key's SubjectPublicKeyInfo. That signature
 * and the protobuf-encoded peer key go into a non-critical extension under getOidString's OID,
 * which extractPeerId reads back.
 */
fun buildTlsCertificate(keys: KeyHolder): TlsCertificate {

    val random = SecureRandom()

    // Only the year is set, so month, day and time of both bounds are taken from the current
    // clock.
    val endDate = Calendar.getInstance()
    endDate[Calendar.YEAR] = 2099
    val startDate = Calendar.getInstance()
    startDate[Calendar.YEAR] = 2020

    val notBefore = startDate.time
    val notAfter = endDate.time


    val ecGenSpec = ECGenParameterSpec("secp256r1")
    val gen = KeyPairGenerator.getInstance("EC")
    gen.initialize(ecGenSpec)

    val certKeyPair = gen.genKeyPair()
    val privateKey = certKeyPair.private
    val publicKey = certKeyPair.public


    val serial = BigInteger(64, random)

    val subject = X500Name("SERIALNUMBER=$serial")
    val build = X509CertificateBuilder(
        subject,
        serial,
        notBefore,
        notAfter,
        Locale.US,
        subject,
        SubjectPublicKeyInfo.fromEncoded(certKeyPair.public.encoded)
    )


    val encodedPeerId = encodeProtobufPublicKey(keys.peerId)
    val spkiPublicKey = SubjectPublicKeyInfo.fromEncoded(publicKey.encoded)

    val signature = keys.sign(
        concatAll(
            arrayOf(
                "libp2p-tls-handshake:".toByteArray(),
                spkiPublicKey.encoded
            )
        )
    )
    val extension = TlsCertificate.TlsExtension(encodedPeerId, signature)
    val identifier = Asn1ObjectIdentifier(getOidString())
    val signer: ContentSigner = JcaContentSignerBuilder("SHA256withECDSA").build(privateKey)
    val certificate: Certificate =
        build.addExtension(identifier, false, extension).build(signer).toCertificate()
    // Throws if the signature does not verify against the certificate's own key, so such a
    // certificate is never returned.
    certificate.verify(publicKey)
    val encoded = certificate.encoded
    // The DER bytes are wrapped as PEM text and parsed back through CertificateFactory, so the
    // caller gets an X509Certificate from the platform factory.
    val content = """
                 -----BEGIN CERTIFICATE-----
                 ${Base64.encode(encoded)}
                 -----END CERTIFICATE-----
                 
                 """.trimIndent()

    val key = content.toByteArray(StandardCharsets.US_ASCII)

    val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X509")
    val txrCert: X509Certificate
    ByteArrayInputStream(key).use { inputStream ->
        txrCert = certificateFactory.generateCertificate(inputStream) as X509Certificate
    }

    return TlsCertificate(txrCert, privateKey)

}

/**
 * Requires exactly 8 bytes, the length longToBytes produces.
 */
fun bytesToLong(data: ByteArray): Long {
    if (data.size != 8) {
        throw IllegalArgumentException("Invalid data")
    }
    return LongCodec.decode(data)
}

/**
 * A failure such as a missing SHA-256 provider is rethrown as IllegalStateException.
 */
fun sha256(bytes: ByteArray): ByteArray {
    try {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(bytes)
    } catch (throwable: Throwable) {
        throw IllegalStateException(throwable)
    }
}

/**
 * SHA-256 always gives 32 bytes, so the Key size check passes.
 */
fun toKey(target: ByteArray): Key {
    return Key(sha256(target), target)
}

/**
 * Each global IPv6 address of this host becomes an entry with the same peer id and port; IPv4
 * addresses are never added.
 */
fun getLocalMultiaddrs(peerId: PeerId, port: Int): PeerAddressList {
    var addresses = PeerAddressList()
    val globalIpv6Addresses: List<InetAddress> = getGlobalIpv6Addresses()
    for (globalIpv6Address in globalIpv6Addresses) {
        val address: ByteArray = globalIpv6Address.address
        val peerAddress = PeerAddress(peerId, address, port)
        addresses.add(peerAddress)
    }

    return addresses
}

/**
 * Entries that parseAddressBytes cannot turn into an address are dropped, so the result may be
 * shorter than byteStrings.
 */
fun parseMultiaddrs(peerId: PeerId, byteStrings: List<ByteArray>): PeerAddressList {
    val result = PeerAddressList()
    for (byteArray in byteStrings) {
        val buffer = ByteBuffer.wrap(byteArray)
        val address = parseAddressBytes(buffer, peerId)
        if (address != null) {
            result.add(address)
        }
    }
    return result
}


/**
 * Reads the text as a base-36 number whose big-endian bytes must be a version byte of 2 followed
 * by exactly 32 key bytes. Fewer key bytes make ByteBuffer.get throw, and extra bytes throw
 * IllegalArgumentException.
 */
private fun parseBase36PeerId(s: String): PeerId {
    val number = BigInteger(s, 36)
    val buffer = ByteBuffer.wrap(number.toByteArray())
    val b = buffer.get().toInt()
    if (b != 2) {
        throw IllegalArgumentException("Invalid version")
    }
    val ret = ByteArray(32)
    buffer.get(ret)
    if (buffer.hasRemaining()) {
        throw IllegalArgumentException("Still data available")
    }
    return PeerId(ret)
}


/**
 * Inverse of encodeLong; Base64 text that does not decode to exactly 8 bytes throws.
 */
fun decodeLong(data: String): Long {
    return bytesToLong(Base64.decode(data))
}

/**
 * Names starting with "1" are Base58 bytes that must carry PEER_ID_PREFIX. Names starting with
 * "Qm" hold a varint code, a varint length and exactly that many bytes, and the code must be 0x12.
 * A "1" name that fails the prefix check, and any other start, throws IllegalStateException.
 */
@Throws(Exception::class)
fun parsePeerIdString(name: String): PeerId {
    val decode = Base58.decode(name)
    if (name.startsWith("1")) {
        val peerId = decodePeerId(decode)
        if (peerId != null) {
            return peerId
        }
    }
    if (name.startsWith("Qm")) {
        val buffer = ByteBuffer.wrap(decode)
        val code = readVarint(buffer)
        val len = readVarint(buffer)
        val data = ByteArray(len)
        buffer.get(data)
        if (buffer.hasRemaining()) {
            throw IllegalArgumentException("still data available")
        }
        // The code is checked only after the data is read, so trailing bytes are reported ahead of
        // a wrong code.
        if (code != 0x12) {
            throw IllegalArgumentException("invalid type")
        }
        return PeerId(data)
    } else {
        throw IllegalStateException("not supported multihash")
    }

}

fun encodeLong(l: Long): String {
    return Base64.encode(longToBytes(l))
}

/**
 * The path, trimmed and without one leading slash, is decoded by decodeLong; e.g. "/X" decodes
 * "X". A missing or blank path gives null, while a malformed one throws.
 */
fun uriToLong(uri: URI): Long? {
    val path = uri.path
    if (path != null) {
        val idString = path.trim().removePrefix("/")
        if (!idString.isBlank()) {
            return decodeLong(idString)
        }
    }
    return null
}

/**
 * The scheme must be pns or this throws. A missing or blank host gives null, and a host that is
 * not a valid base-36 peer id is logged and also gives null.
 */
fun parsePeerIdFromUri(uri: URI): PeerId? {
    if (uri.scheme == null) {
        throw IllegalStateException("Scheme not defined")
    }

    if (uri.scheme != "pns") {
        throw IllegalArgumentException("Scheme not pns")
    }

    val host = uri.host
    if (host != null) {
        if (!host.isBlank()) {
            try {
                return parseBase36PeerId(host)
            } catch (throwable: Throwable) {
                logError(throwable)
            }
        }
    }
    return null
}


/**
 * Reads the extension that buildTlsCertificate writes: an octet string wrapping a DER sequence
 * whose first element is the protobuf-encoded public key. A missing extension or any parsing
 * failure is rethrown as IllegalStateException.
 */
fun extractPeerId(cert: X509Certificate): PeerId {
    try {
        val extensionValue = cert.getExtensionValue(getOidString())
        checkNotNull(extensionValue)
        val extOctetString = Asn1Value.parse(extensionValue) as ASN1OctetString
        val extSequence = Asn1Value.parse(extOctetString.getOctets()).toAsn1Primitive() as DLSequence

        val encodedPublicKey =
            (extSequence.getObjectAt(0) as DEROctetString).getOctets()

        return parseProtobufPublicKey(encodedPublicKey)

    } catch (throwable: Throwable) {
        throw IllegalStateException(throwable)
    }
}


/**
 * Needs a pns URI whose host is a base-36 peer id and whose user info is Base64 address bytes for
 * Dialer.createAddress. A missing part gives null, and a decoding failure is logged and gives
 * null.
 */
fun parseMultiaddrUri(uri: URI): PeerAddress? {

    val peerId = parsePeerIdFromUri(uri)
    if (peerId != null) {
        val addr = uri.userInfo
        if (addr != null) {
            if (!addr.isBlank()) {
                try {
                    return Dialer.createAddress(peerId, Base64.decode(addr))
                } catch (throwable: Throwable) {
                    logError(throwable)
                    return null
                }
            }
        }
    }
    return null
}


/**
 * Dials toward the target's key on a pool of 30 threads and hands each connection to
 * handleConnection. That method stores a non-empty address collection and shuts the pool down. The
 * call blocks for up to 60 seconds waiting for the pool to end, then returns whatever the
 * reference holds, by default an empty list.
 */
fun findPeerAddresses(host: Host, target: PeerId): PeerAddressList {

    val reference: AtomicReference<Any?> = AtomicReference(PeerAddressList())


    val key: Key = target.toPeerKey()
    // Remote peer ids already handled; it is a concurrent set because callbacks run on pool
    // threads.
    val set: MutableSet<Any> = ConcurrentHashMap.newKeySet()
    val service: ExecutorService = Executors.newFixedThreadPool(30)
    try {
        DialService.dial(service, host, key) { connection: QuicConnection ->
            handleConnection(
                service,
                set,
                host,
                target,
                reference,
                connection
            )
        }
        // awaitTermination returns true only once the pool has been shut down and its tasks have
        // finished.
        if (!service.awaitTermination(60, TimeUnit.SECONDS)) {
            service.shutdown()
            service.shutdownNow()
        }
    } catch (throwable: Throwable) {
        logError(throwable)
        service.shutdown()
        service.shutdownNow()
    }
    return reference.get() as PeerAddressList

}

/**
 * Returns at once if the pool is already shut down. Otherwise it handles each remote peer at most
 * once through set, asks ConnectionDialer for the target's addresses, logs any error, and always
 * closes the connection.
 */
private fun handleConnection(
    service: ExecutorService,
    set: MutableSet<Any>,
    host: Host,
    target: PeerId,
    reference: AtomicReference<Any?>,
    connection: QuicConnection
) {
    if (service.isShutdown) {
        return
    }
    try {
        val manager = connection.getRemotePeerId()
        if (set.add(manager)) {
            val plan: Collection<PeerAddress> = ConnectionDialer.plan(host, target)
            val collection: Collection<PeerAddress> = ConnectionDialer.dial(connection, plan)
            if (collection.isNotEmpty()) {
                // Storing a non-empty result and shutting the pool down makes callbacks that start
                // afterwards return early, and lets the wait in findPeerAddresses end.
                reference.set(collection)
                service.shutdown()
                service.shutdownNow()
            }
        }
    } catch (throwable: Throwable) {
        logError(throwable)
    } finally {
        connection.closeNoError()
    }
}
