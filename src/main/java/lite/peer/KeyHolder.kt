package lite.peer

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.security.SecureRandom

/** The peer's Ed25519 key pair: its public key is the peer id. */
class KeyHolder(private val privateKey: ByteArray) {
    private val key = Ed25519PrivateKeyParameters(privateKey, 0)

    val peerId = PeerId(key.generatePublicKey().encoded)

    fun sign(data: ByteArray): ByteArray = Ed25519Signer().run {
        init(true, key)
        update(data, 0, data.size)
        generateSignature()
    }

    companion object {
        fun generate() = KeyHolder(Ed25519PrivateKeyParameters(SecureRandom()).encoded)
    }
}
