package quic

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The packet protection keys of one direction at one level (RFC 9001, 5). */
class Keys(val secret: ByteArray, internal val key: ByteArray, internal val iv: ByteArray, internal val hp: ByteArray, val keyPhase: Int) {

    private fun nonce(packetNumber: Long) = iv.copyOf().also {
        // The packet number, big-endian, is XORed into the last eight bytes of the IV. For
        // example, packet number 1 flips only the lowest bit of the last byte.
        for (i in 0 until 8) it[it.size - 1 - i] = (it[it.size - 1 - i].toInt() xor (packetNumber shr (8 * i)).toInt()).toByte()
    }

    private fun aead(mode: Int, packetNumber: Long, header: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        // A 128-bit tag matches Packet.TAG of 16 bytes. In decrypt mode doFinal throws when the
        // tag does not verify.
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce(packetNumber)))
        updateAAD(header)
    }

    fun seal(packetNumber: Long, header: ByteArray, payload: ByteArray): ByteArray =
        aead(Cipher.ENCRYPT_MODE, packetNumber, header).doFinal(payload)

    fun open(packetNumber: Long, header: ByteArray, payload: ByteArray): ByteArray =
        aead(Cipher.DECRYPT_MODE, packetNumber, header).doFinal(payload)

    /** The header protection mask for a sample of 16 bytes of the protected payload. */
    fun mask(sample: ByteArray): ByteArray =
        Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(hp, "AES")) }.doFinal(sample)
}

/** Derives QUIC version 1 packet protection keys from the initial id and from TLS secrets. */
object KeyFactory {
    private val INITIAL_SALT = hex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a")

    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private fun hmac(key: ByteArray, data: ByteArray) =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    fun expandLabel(secret: ByteArray, label: String, length: Int): ByteArray {
        val name = "tls13 $label".toByteArray()
        // The HKDF label is a two-byte output length, a one-byte label length, the label, and a
        // zero byte for the empty context.
        val info = byteArrayOf((length shr 8).toByte(), length.toByte(), name.size.toByte()) + name + 0
        var block = ByteArray(0)
        var out = ByteArray(0)
        var counter = 1
        while (out.size < length) {
            // Each block is the HMAC of the previous block, the info and a one-byte counter
            // starting at 1.
            block = hmac(secret, block + info + counter++.toByte())
            out += block
        }
        return out.copyOf(length)
    }

    fun fromSecret(secret: ByteArray, keyPhase: Int = 0) = Keys(
        secret, expandLabel(secret, "quic key", 16), expandLabel(secret, "quic iv", 12),
        expandLabel(secret, "quic hp", 16), keyPhase
    )

    /** The client's and the server's initial keys for the client's first destination id. */
    fun initialKeys(destinationId: ByteArray): Pair<Keys, Keys> {
        // This is the HKDF extract step, with the salt as the HMAC key.
        val initialSecret = hmac(INITIAL_SALT, destinationId)
        return fromSecret(expandLabel(initialSecret, "client in", 32)) to fromSecret(expandLabel(initialSecret, "server in", 32))
    }

    /** The next generation of keys after a key update (RFC 9001, 6): the header key stays. */
    @JvmStatic
    fun computeKeyUpdate(version: Int, keys: Keys): Keys {
        val next = expandLabel(keys.secret, "quic ku", 32)
        // Only the secret, key and IV change; the phase flips between 0 and 1.
        return Keys(next, expandLabel(next, "quic key", 16), expandLabel(next, "quic iv", 12), keys.hp, 1 - keys.keyPhase)
    }
}
