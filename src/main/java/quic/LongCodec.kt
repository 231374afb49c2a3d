package quic

import java.nio.ByteBuffer
import java.security.SecureRandom

/** QUIC variable-length integers (RFC 9000, 16), fixed-size numbers and connection ids. */
object LongCodec {
    private val random = SecureRandom()

    /**
     * The two top bits of the first byte give the size. For example, 300 takes two bytes, 0x412c.
     * Values must stay below 2 to the 62nd.
     */
    fun encodedSize(value: Long): Int = when {
        value < 0x40 -> 1
        value < 0x4000 -> 2
        value < 0x40000000 -> 4
        else -> 8
    }

    fun encodedSize(value: Int): Int = encodedSize(value.toLong())

    fun putVarLong(value: Long, buffer: ByteBuffer) {
        when (encodedSize(value)) {
            1 -> buffer.put(value.toByte())
            2 -> buffer.putShort((value or 0x4000).toShort())
            4 -> buffer.putInt((value or 0x80000000L).toInt())
            else -> buffer.putLong(value or (3L shl 62))
        }
    }

    fun putVarInt(value: Int, buffer: ByteBuffer) = putVarLong(value.toLong(), buffer)

    fun readVarLong(buffer: ByteBuffer): Long {
        val first = buffer.get().toInt() and 0xff
        var value = (first and 0x3f).toLong()
        // The first byte's top two bits n mean 1 shl n bytes in all; this loop reads the rest.
        repeat((1 shl (first shr 6)) - 1) { value = (value shl 8) or (buffer.get().toLong() and 0xff) }
        return value
    }

    /**
     * Values of 2 to the 31st or more lose their high bits in the Int.
     */
    fun readVarInt(buffer: ByteBuffer): Int = readVarLong(buffer).toInt()

    /** The value in size bytes, big-endian. */
    fun encode(value: Long, size: Int): ByteArray = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }

    fun encode(value: Int, size: Int): ByteArray = encode(value.toLong(), size)

    fun decode(bytes: ByteArray): Long = bytes.fold(0L) { value, b -> (value shl 8) or (b.toLong() and 0xff) }

    /** A random id of four bytes, as this side issues them. */
    fun randomToken(size: Int): Int {
        require(size == 4) { "local connection ids have four bytes" }
        return random.nextInt()
    }

    /** A random connection id of 8 bytes. */
    fun generateCid(size: Int): Number {
        require(size == 8) { "generated connection ids have eight bytes" }
        return random.nextLong()
    }

    /** A connection id read from its bytes: four bytes give an Int, up to eight a Long. */
    fun toNumber(bytes: ByteArray): Number {
        require(bytes.size in 1..8) { "unsupported connection id length ${bytes.size}" }
        // Only a four-byte id gives an Int. Any other length gives a Long, which toBytes and
        // encodedLength treat as eight bytes.
        return if (bytes.size == 4) decode(bytes).toInt() else decode(bytes)
    }

    /** The bytes of a connection id: four for an Int, eight for a Long. */
    fun toBytes(cid: Number): ByteArray = if (cid is Int) encode(cid, 4) else encode(cid.toLong(), 8)

    /** The length in bytes of a connection id. */
    fun encodedLength(cid: Number): Int = if (cid is Int) 4 else 8
}
