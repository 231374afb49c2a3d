package lite.peer

import dht.StandInPeer
import event.EventSink
import lite.host.Host
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import quic.LibP2pTrustManager
import java.math.BigInteger
import java.net.InetAddress
import java.net.URI
import java.nio.ByteBuffer
import java.security.cert.CertificateException

class PeerUtilsTest {
    private val keys = KeyHolder.generate()
    private val peerId = keys.peerId

    @Test
    fun peerIdsParseFromTheirBase58FormsAndTheirPublicKey() {
        assertEquals(peerId, parsePeerIdString(peerId.encoded()))
        assertTrue(peerId.encoded().startsWith("12D3KooW"))
        val digest = ByteArray(32) { it.toByte() }
        // 0x12 is the multihash code for sha2-256 and 32 its length, so a bare 32-byte digest
        // parses to an id.
        assertEquals(PeerId(digest), parsePeerIdString(Base58.encode(byteArrayOf(0x12, 32) + digest)))
        // The same digest under another hash code is refused.
        assertThrows(IllegalStateException::class.java) { parsePeerIdString(Base58.encode(byteArrayOf(0x55, 32) + digest)) }
        assertEquals(peerId, parseProtobufPublicKey(encodeProtobufPublicKey(peerId)))
        // Protobuf field 1 (key type) is 0 and field 2 holds 32 bytes; this key does not parse.
        assertThrows(IllegalStateException::class.java) { parseProtobufPublicKey(byteArrayOf(8, 0, 18, 32) + digest) }
    }

    @Test
    fun pnsLinksCarryPeerIdAddressAndBlockId() {
        val host = BigInteger(1, byteArrayOf(2) + peerId.toBytes()).toString(36)
        // the address of port 63 is Base64 with a '/'
        val link = URI(core.Utils.link(peerId.encoded(), "127.0.0.1", 63, 42))
        assertEquals(peerId, parsePeerIdFromUri(link))
        val address = parseMultiaddrUri(link)!!
        assertArrayEquals(byteArrayOf(127, 0, 0, 1), address.addressBytes)
        assertEquals(63, address.port)
        assertEquals(42L, uriToLong(link))
        // No scheme fails with IllegalStateException, a wrong scheme with
        // IllegalArgumentException.
        assertThrows(IllegalStateException::class.java) { parsePeerIdFromUri(URI("//$host")) }
        assertThrows(IllegalArgumentException::class.java) { parsePeerIdFromUri(URI("http://$host")) }
    }

    @Test
    fun certificatesCarryThePeerId() {
        val certificate = buildTlsCertificate(keys).x509Certificate
        assertEquals(peerId, extractPeerId(certificate))
        LibP2pTrustManager().checkServerTrusted(arrayOf(certificate), "ECDHE_ECDSA")
        val plain = tls.TlsEngineTest.certificate(tls.TlsEngineTest.keyPair(), "plain")
        // A certificate without the peer id fails both the trust check and extraction.
        assertThrows(CertificateException::class.java) { LibP2pTrustManager().checkServerTrusted(arrayOf(plain), "ECDHE_ECDSA") }
        assertThrows(IllegalStateException::class.java) { extractPeerId(plain) }
    }

    @Test
    fun addressesAndKeyDistances() {
        // Multiaddr: code 4 (ip4), four address bytes, varint 0x91 0x02 = 273 (udp), then port
        // 0x1f90 = 8080.
        val v4 = parseAddressBytes(ByteBuffer.wrap(byteArrayOf(4, 10, 0, 0, 1, 0x91.toByte(), 0x02, 0x1f, 0x90.toByte())), peerId)!!
        assertEquals(InetAddress.getByName("10.0.0.1"), InetAddress.getByAddress(v4.addressBytes))
        assertEquals(8080, v4.port)
        // Code 41 (ip6) with ::1, udp port 80, then varint 0xcd 0x03 = 461 (quic-v1).
        val v6 = parseAddressBytes(ByteBuffer.wrap(byteArrayOf(41) + ByteArray(15) + 1 + byteArrayOf(0x91.toByte(), 0x02, 0, 80, 0xcd.toByte(), 0x03)), peerId)!!
        assertEquals(InetAddress.getByName("::1"), InetAddress.getByAddress(v6.addressBytes))
        // A tcp (code 6) address parses to null.
        assertNull(parseAddressBytes(ByteBuffer.wrap(byteArrayOf(6, 0, 80)), peerId))
        assertArrayEquals(InetAddress.getLoopbackAddress().address, loopbackAddress(peerId, 1).addressBytes)
        assertTrue(getGlobalIpv6Addresses().none { isNonPublicAddress(it) })
        val target = toKey(byteArrayOf(1))
        val keys = List(5) { toKey(byteArrayOf(it.toByte())) }.sortedBy { keyDistance(it, target) }
        assertEquals(toKey(byteArrayOf(1)), keys.first())
    }

    @Test
    fun findsAPeerThroughTwoHopsOfStandInPeers() {
        val target = PeerAddress(KeyHolder.generate().peerId, byteArrayOf(127, 0, 0, 1), 4001)
        // The host knows the bootstrap, the bootstrap the relay, and the relay the target, so the
        // lookup needs two hops.
        StandInPeer(KeyHolder.generate(), listOf(target)).use { relay ->
            StandInPeer(KeyHolder.generate(), listOf(relay.address)).use { bootstrap ->
                val host = Host(KeyHolder.generate(), listOf(bootstrap.address), EventSink { })
                assertEquals(listOf(target), findPeerAddresses(host, target.peerId).toList())
                assertTrue(findPeerAddresses(host, KeyHolder.generate().peerId).isEmpty())
            }
        }
    }
}
