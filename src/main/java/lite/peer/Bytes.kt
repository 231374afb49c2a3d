package lite.peer

import java.nio.ByteBuffer
import java.util.logging.Level
import java.util.logging.Logger

private val logger = Logger.getLogger("lite")

/** Reads an unsigned LEB128 varint, as protobuf and multiformats write them. */
fun readVarint(buffer: ByteBuffer): Int {
    var result = 0
    var shift = 0
    while (true) {
        val b = buffer.get().toInt()
        result = result or ((b and 0x7f) shl shift)
        if (b and 0x80 == 0) return result
        shift += 7
        require(shift < 32) { "varint too long" }
    }
}

fun concatBytes(first: ByteArray, second: ByteArray): ByteArray = first + second

fun concatInts(first: IntArray, second: IntArray): IntArray = first + second

fun concatAll(arrays: Array<ByteArray>): ByteArray = arrays.fold(ByteArray(0)) { all, next -> all + next }

fun logError(throwable: Throwable) = logger.log(Level.WARNING, throwable.message, throwable)

/** Logging and varints, as the QUIC code calls them. */
object VarintUtil {
    @JvmStatic
    fun debug(message: String) = logger.fine(message)

    @JvmStatic
    fun error(throwable: Throwable) = logError(throwable)

    @JvmStatic
    fun readVarint(buffer: ByteBuffer): Int = lite.peer.readVarint(buffer)

    /** The local port that client connections bind: any free one. */
    @JvmStatic
    fun localPort(): Int = 0
}

/** Each message with its length before it as an unsigned varint, as multistream and libp2p frame them. */
fun lengthPrefixed(vararg messages: ByteArray): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    for (message in messages) {
        var length = message.size
        while (length >= 0x80) {
            out.write((length and 0x7f) or 0x80)
            length = length ushr 7
        }
        out.write(length)
        out.write(message)
    }
    return out.toByteArray()
}

/** The multiaddr bytes of an address: /ip4 or /ip6, then /udp with its port. */
fun multiaddr(address: PeerAddress): ByteArray {
    val ip = address.addressBytes
    return byteArrayOf(if (ip.size == 4) 4 else 41) + ip + byteArrayOf(0x91.toByte(), 0x02, (address.port shr 8).toByte(), address.port.toByte())
}
