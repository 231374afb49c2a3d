/*
 * Holds the QUIC transport parameter values exchanged in the TLS handshake. The client builds its
 * own through create, and QuicClientConnection checks the peer's values before applying them.
 * VersionInformation and PreferredAddress compare their array fields by content in equals and
 * hashCode, so instances with equal arrays are equal. The outer class keeps the default identity
 * equality.
 */
package quic

import java.net.InetAddress
import java.util.Arrays

class TransportParameters(
    private val preferredAddress: PreferredAddress?, val versionInformation: VersionInformation?,
    val originalDestinationId: Number?, val maxIdleTimeout: Int, val initialMaxData: Int,
    val initialMaxStreamDataBidiLocal: Int, val initialMaxStreamDataBidiRemote: Int,
    val initialMaxStreamDataUni: Int, val initialMaxStreamsBidi: Int, val initialMaxStreamsUni: Int,
    val ackDelayExponent: Int, val maxAckDelay: Int, val activeConnectionIdLimit: Int,
    val maxUdpPayloadSize: Int, val initialSourceId: Number?, val statelessResetToken: ByteArray?,
    val retrySourceId: ByteArray?, val disableActiveMigration: Boolean,
    val maxDatagramFrameSize: Int, val minAckDelay: Int
) {
    /**
     * A chosen version plus a list of other versions.
     */
    class VersionInformation(val chosenVersion: Int, val otherVersions: IntArray) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as VersionInformation

            if (chosenVersion != other.chosenVersion) return false
            // contentEquals compares elements, not array identity.
            if (!otherVersions.contentEquals(other.otherVersions)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = chosenVersion
            // contentHashCode matches the content-based equals, so equal instances hash alike.
            result = 31 * result + otherVersions.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "VersionInformation(chosenVersion=$chosenVersion, otherVersions=${otherVersions.contentToString()})"
        }

    }

    class PreferredAddress(
        private val ipv4Address: InetAddress?, private val ipv4Port: Int, private val ipv6Address: InetAddress?,
        private val ipv6Port: Int, private val connectionId: ByteArray, private val statelessResetToken: ByteArray
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PreferredAddress

            if (ipv4Address != other.ipv4Address) return false
            if (ipv4Port != other.ipv4Port) return false
            if (ipv6Address != other.ipv6Address) return false
            if (ipv6Port != other.ipv6Port) return false
            // Arrays.equals compares byte contents and treats two null arrays as equal.
            if (!Arrays.equals(connectionId, other.connectionId)) return false
            if (!Arrays.equals(statelessResetToken, other.statelessResetToken)) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable value returns 0 for null, so a missing address does
            // not throw.
            var result = ipv4Address.hashCode()
            result = 31 * result + ipv4Port
            result = 31 * result + ipv6Address.hashCode()
            result = 31 * result + ipv6Port
            result = 31 * result + Arrays.hashCode(connectionId)
            result = 31 * result + Arrays.hashCode(statelessResetToken)
            return result
        }

        override fun toString(): String {
            return "PreferredAddress(ip4=$ipv4Address, ip4Port=$ipv4Port, ip6=$ipv6Address, ip6Port=$ipv6Port, " +
                    "connectionId=${Arrays.toString(connectionId)}, statelessResetToken=${Arrays.toString(statelessResetToken)})"
        }
    }

    companion object {
        /**
         * The it argument becomes initialSourceId and flowControlMax becomes
         * activeConnectionIdLimit; originalDestinationId, preferred address, reset token and retry
         * source id stay null.
         */
        fun create(
            it: Number?, flowControlMax: Int, versionInformation: VersionInformation?
        ): TransportParameters {
            // The arguments are positional: idle timeout 30000, max data 786432, three stream-data
            // limits of 524288, 256 bidi and 5 uni streams, ack delay exponent 3, max ack delay
            // 26, payload size 1452, migration disabled, datagram frame size 1200, min ack delay
            // 8.
            return TransportParameters(
                null, versionInformation, null, 30000, 786432, 524288,
                524288, 524288, 256, 5, 3, 26, flowControlMax, 1452,
                it, null, null, true, 1200, 8
            )
        }
    }
}
