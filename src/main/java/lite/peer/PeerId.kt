package lite.peer

/** A peer's identity: its 32-byte Ed25519 public key. */
class PeerId(private val bytes: ByteArray) {
    fun toBytes(): ByteArray = bytes

    /** The key under which the DHT finds this peer: the SHA-256 of its multihash. */
    fun toPeerKey(): Key = toKey(encodePeerIdMultihash(this))

    /** The Base58 form of its identity multihash ("12D3KooW..."), as peers print it. */
    fun encoded(): String = Base58.encode(encodePeerIdMultihash(this))

    override fun equals(other: Any?) = other is PeerId && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()

    override fun toString() = encoded()
}

/** Addresses of peers. */
class PeerAddressList : ArrayList<PeerAddress>()

/** Events of the peer's connections. */
enum class PeerEvent {
    INCOMING_CONNECT_EVENT, OUTGOING_RESERVE_EVENT
}

/** A libp2p protocol as negotiated by multistream-select; some answer one request per stream. */
data class ProtocolId(val name: String, val isRequestResponse: Boolean)

/** Handles the streams of one protocol. */
interface ProtocolHandler {
    @Throws(Exception::class)
    fun onData(stream: quic.QuicStream, data: ByteArray)

    fun onOpen(stream: quic.QuicStream)

    fun onClose(stream: quic.QuicStream)

    fun onReset(stream: quic.QuicStream)
}

/** The protocols that a host answers, each with its handler. */
class ProtocolRegistry : java.util.concurrent.ConcurrentHashMap<ProtocolId, ProtocolHandler>()
