/*
 * Pairs a 32-byte hash with the target bytes it came from, and compares, hashes and prints both
 * arrays by content so that keys work in sets and maps.
 */
package lite.peer

class Key(val hash: ByteArray, val target: ByteArray) {
    init {
        if (hash.size != 32) {
            throw IllegalArgumentException("hash size must be 32")
        }
    }

    /**
     * Both arrays are compared, so two keys with the same hash but different targets are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Key

        if (!hash.contentEquals(other.hash)) return false
        if (!target.contentEquals(other.target)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hash.contentHashCode()
        result = 31 * result + target.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Key(hash=${hash.contentToString()}, target=${target.contentToString()})"
    }

}
