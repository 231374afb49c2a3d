package quic

import tls.TlsExtension
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The quic_transport_parameters TLS extension (RFC 9000, 18; RFC 9001, 8.2). */
class TransportParametersExtension(private val version: Int, val transportParameters: TransportParameters) : TlsExtension {
    /**
     * 0x39 (57) is the codepoint of quic_transport_parameters (RFC 9001, 8.2).
     */
    override val type = 0x39

    override fun encode(): ByteArray {
        val parameters = ByteArrayOutputStream()
        fun put(id: TransportParameter, value: ByteArray) {
            // Each parameter is written as id, length, value, with id and length as varints.
            parameters.write(varint(id.value.toLong()))
            parameters.write(varint(value.size.toLong()))
            parameters.write(value)
        }
        // An integer parameter's value is itself a varint, so its length is that varint's size.
        fun putInt(id: TransportParameter, value: Int) = put(id, varint(value.toLong()))
        val p = transportParameters
        p.initialSourceId?.let { put(TransportParameter.INITIAL_SOURCE_CID, LongCodec.toBytes(it)) }
        putInt(TransportParameter.MAX_IDLE_TIMEOUT, p.maxIdleTimeout)
        putInt(TransportParameter.INITIAL_MAX_DATA, p.initialMaxData)
        putInt(TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_LOCAL, p.initialMaxStreamDataBidiLocal)
        putInt(TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_REMOTE, p.initialMaxStreamDataBidiRemote)
        putInt(TransportParameter.INITIAL_MAX_STREAM_DATA_UNI, p.initialMaxStreamDataUni)
        putInt(TransportParameter.INITIAL_MAX_STREAMS_BIDI, p.initialMaxStreamsBidi)
        putInt(TransportParameter.INITIAL_MAX_STREAMS_UNI, p.initialMaxStreamsUni)
        putInt(TransportParameter.ACK_DELAY_EXPONENT, p.ackDelayExponent)
        putInt(TransportParameter.MAX_ACK_DELAY, p.maxAckDelay)
        putInt(TransportParameter.ACTIVE_CONNECTION_ID_LIMIT, p.activeConnectionIdLimit)
        putInt(TransportParameter.MAX_UDP_PAYLOAD_SIZE, p.maxUdpPayloadSize)
        putInt(TransportParameter.MAX_DATAGRAM_FRAME_SIZE, p.maxDatagramFrameSize)
        // This parameter has no value; its presence alone is the setting.
        if (p.disableActiveMigration) put(TransportParameter.DISABLE_ACTIVE_MIGRATION, ByteArray(0))
        p.versionInformation?.let { info ->
            val versions = ByteBuffer.allocate(4 * (1 + info.otherVersions.size)).putInt(info.chosenVersion)
            info.otherVersions.forEach { versions.putInt(it) }
            put(TransportParameter.VERSION_INFORMATION, versions.array())
        }
        val data = parameters.toByteArray()
        // Type and length take two bytes each, so the encoded parameters must stay under 65,536
        // bytes.
        return ByteBuffer.allocate(4 + data.size).putShort(type.toShort()).putShort(data.size.toShort()).put(data).array()
    }

    /** Reads the peer's parameters; absent ones take their defaults (RFC 9000, 18.2). */
    override fun parse(data: ByteBuffer): TransportParametersExtension {
        val values = HashMap<Int, ByteArray>()
        // Parameters are read as id-length-value to the buffer's end, so data must start at the
        // first parameter, not at the extension's type.
        while (data.hasRemaining()) {
            val id = LongCodec.readVarLong(data).toInt()
            // For an id given twice, the last value counts.
            values[id] = ByteArray(LongCodec.readVarInt(data)).also { data.get(it) }
        }
        fun number(id: TransportParameter, default: Long) =
            values[id.value]?.let { LongCodec.readVarLong(ByteBuffer.wrap(it)) } ?: default
        // Values above Int.MAX_VALUE are clamped: 2^32 becomes 2,147,483,647.
        fun int(id: TransportParameter, default: Long = 0) = number(id, default).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        // An empty connection id reads as absent.
        fun cid(id: TransportParameter) = values[id.value]?.takeIf { it.isNotEmpty() }?.let { LongCodec.toNumber(it) }
        val versionInformation = values[TransportParameter.VERSION_INFORMATION.value]?.let {
            val buffer = ByteBuffer.wrap(it)
            // Bytes after the last whole group of four are ignored.
            TransportParameters.VersionInformation(buffer.getInt(), IntArray(buffer.remaining() / 4) { buffer.getInt() })
        }
        // Absent parameters take RFC 9000 defaults: ack delay exponent 3, max ack delay 25 ms,
        // connection id limit 2, UDP payload 65527; others default to 0.
        return TransportParametersExtension(
            version, TransportParameters(
                null, versionInformation, cid(TransportParameter.ORIGINAL_DESTINATION_CID),
                int(TransportParameter.MAX_IDLE_TIMEOUT), int(TransportParameter.INITIAL_MAX_DATA),
                int(TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_LOCAL),
                int(TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_REMOTE),
                int(TransportParameter.INITIAL_MAX_STREAM_DATA_UNI), int(TransportParameter.INITIAL_MAX_STREAMS_BIDI),
                int(TransportParameter.INITIAL_MAX_STREAMS_UNI), int(TransportParameter.ACK_DELAY_EXPONENT, 3),
                int(TransportParameter.MAX_ACK_DELAY, 25), int(TransportParameter.ACTIVE_CONNECTION_ID_LIMIT, 2),
                int(TransportParameter.MAX_UDP_PAYLOAD_SIZE, 65527), cid(TransportParameter.INITIAL_SOURCE_CID),
                values[TransportParameter.STATELESS_RESET_TOKEN.value], values[TransportParameter.RETRY_SOURCE_CID.value],
                values.containsKey(TransportParameter.DISABLE_ACTIVE_MIGRATION.value),
                int(TransportParameter.MAX_DATAGRAM_FRAME_SIZE), int(TransportParameter.MIN_ACK_DELAY)
            )
        )
    }

    private fun varint(value: Long): ByteArray =
        ByteBuffer.allocate(LongCodec.encodedSize(value)).also { LongCodec.putVarLong(value, it) }.array()

    companion object {
        fun create(version: Int, transportParameters: TransportParameters, isClient: Boolean) =
            TransportParametersExtension(version, transportParameters)
    }
}
