package tls

import java.nio.ByteBuffer

/** A TLS extension in its wire form: type, length and data. */
interface Extension {
    fun encode(): ByteArray
}

/**
 * An extension that the client sends; the server's extension of the same type is read back
 * through it.
 */
interface TlsExtension : Extension {
    val type: Int

    @Throws(DecodeErrorAlert::class)
    fun parse(data: ByteBuffer): TlsExtension
}

/** An extension kept as its type and data. */
class RawExtension(override val type: Int, val data: ByteArray) : TlsExtension {
    /**
     * 2-byte type, 2-byte length, then the data. Type 42 with 3 bytes of data encodes to 7 bytes.
     */
    override fun encode(): ByteArray = ByteBuffer.allocate(4 + data.size)
        .putShort(type.toShort()).putShort(data.size.toShort()).put(data).array()

    /**
     * Takes every remaining byte and keeps this extension's type.
     */
    override fun parse(data: ByteBuffer) = RawExtension(type, ByteArray(data.remaining()).also { data.get(it) })

    override fun toString() = "RawExtension(type=$type, length=${data.size})"
}

/** Application-Layer Protocol Negotiation (RFC 7301): the protocols offered or the one chosen. */
class AlpnExtension(val protocols: Array<String>) : TlsExtension {
    override val type = ExtensionType.APPLICATION_LAYER_PROTOCOL.code.toInt()

    override fun encode(): ByteArray {
        val names = protocols.map { it.toByteArray(Charsets.UTF_8) }
        // Each name carries a 1-byte length: the names "h2" and "x" give 3 + 2 = 5.
        val listLength = names.sumOf { it.size + 1 }
        // The 6 covers the type, the extension length and the list length, 2 bytes each. The
        // example above gives 11 bytes, with an extension length of 7 and a list length of 5.
        val buffer = ByteBuffer.allocate(6 + listLength)
        buffer.putShort(type.toShort()).putShort((listLength + 2).toShort()).putShort(listLength.toShort())
        names.forEach { buffer.put(it.size.toByte()).put(it) }
        return buffer.array()
    }

    override fun parse(data: ByteBuffer): AlpnExtension {
        val protocols = mutableListOf<String>()
        // The 2-byte list length must equal exactly the bytes after it. It is read unsigned.
        if (data.remaining() < 2 || (data.getShort().toInt() and 0xffff) != data.remaining()) {
            throw DecodeErrorAlert("invalid protocol list length")
        }
        while (data.hasRemaining()) {
            val name = ByteArray(data.get().toInt() and 0xff)
            // Names are 1 to 255 bytes long, and a name that runs past the end is refused.
            if (name.isEmpty() || name.size > data.remaining()) throw DecodeErrorAlert("invalid protocol name length")
            protocols.add(String(name.also { data.get(it) }, Charsets.UTF_8))
        }
        return AlpnExtension(protocols.toTypedArray())
    }

    companion object {
        fun create(vararg protocols: String) = AlpnExtension(arrayOf(*protocols))
    }
}

/** The extension types that this engine names. */
enum class ExtensionType(val code: Short) {
    /**
     * The TLS code points for ALPN and early_data.
     */
    APPLICATION_LAYER_PROTOCOL(16), EARLY_DATA(42)
}

/** The handshake message that an extension stands in. */
enum class MessageContext {
    CLIENT_HELLO, ENCRYPTED_EXTENSIONS, NEW_SESSION_TICKET
}

object ExtensionParser {
    /**
     * Reads an extension's header: its type must be the given one, and its length at least the
     * minimum and no more than the bytes that follow. Gives the length; the data comes next.
     */
    @JvmStatic
    @Throws(DecodeErrorAlert::class)
    fun readLength(buffer: ByteBuffer, type: Short, minimumLength: Int): Int {
        // 4 bytes: the 2-byte type and the 2-byte length.
        if (buffer.remaining() < 4) throw DecodeErrorAlert("extension underflow")
        if (buffer.getShort() != type) throw DecodeErrorAlert("unexpected extension type")
        // Read unsigned, so 0xffff means 65535 and not -1.
        val length = buffer.getShort().toInt() and 0xffff
        if (length < minimumLength || length > buffer.remaining()) {
            throw DecodeErrorAlert("invalid extension data length")
        }
        return length
    }
}
