package quic

/** A connection id with its sequence number; ids sort by sequence number. */
class ConnectionId(val sequenceNumber: Int, var cid: Number, var state: ConnectionIdState) : Comparable<ConnectionId> {
    override fun compareTo(other: ConnectionId) = sequenceNumber.compareTo(other.sequenceNumber)

    /**
     * Equality and hash use only the sequence number, so two ids with the same number but a
     * different cid or state count as one in a set or map.
     */
    override fun equals(other: Any?) = other is ConnectionId && sequenceNumber == other.sequenceNumber

    override fun hashCode() = sequenceNumber

    override fun toString() = "ConnectionId($sequenceNumber, $cid, $state)"
}

enum class ConnectionIdState {
    NEW, IN_USE, USED, RETIRED;

    /**
     * Every state but RETIRED counts as active, so NEW and USED ones do too.
     */
    fun isActive() = this != RETIRED
}

/** A QUIC transport error (RFC 9000, 20.1), which closes the connection with its code. */
class TransportError(private val errorCode: Code) : Exception(errorCode.name) {
    enum class Code(val value: Long) {
        NO_ERROR(0), INTERNAL_ERROR(1), CONNECTION_REFUSED(2), FLOW_CONTROL_ERROR(3),
        STREAM_LIMIT_ERROR(4), STREAM_STATE_ERROR(5), FINAL_SIZE_ERROR(6), FRAME_ENCODING_ERROR(7),
        TRANSPORT_PARAMETER_ERROR(8), CONNECTION_ID_LIMIT_ERROR(9), PROTOCOL_VIOLATION(10),
        INVALID_TOKEN(11), APPLICATION_ERROR(12), CRYPTO_BUFFER_EXCEEDED(13), KEY_UPDATE_ERROR(14),
        AEAD_LIMIT_REACHED(15), NO_VIABLE_PATH(16), CRYPTO_ERROR(0x100), VERSION_NEGOTIATION_ERROR(0x11)
    }

    fun getCode(): Long = errorCode.value
}
