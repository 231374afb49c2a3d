package tls

import lite.tls.TlsAlertException

/** A TLS alert with its description. */
open class Alert(message: String?, val alertDescription: AlertDescription) : TlsAlertException(message)

/** The peer or the handshake sent a message that was not expected at this point. */
class UnexpectedMessageException(message: String?) : Alert(message, AlertDescription.UNEXPECTED_MESSAGE)

/** The alert descriptions of TLS 1.3 (RFC 8446, 6.2), with their codes. */
enum class AlertDescription(val code: Int) {
    /**
     * These are the wire codes. TlsEngine.translate finds an alert by its code with first(), so an
     * alert whose code is missing here throws NoSuchElementException.
     */
    CLOSE_NOTIFY(0), UNEXPECTED_MESSAGE(10), BAD_RECORD_MAC(20), RECORD_OVERFLOW(22),
    HANDSHAKE_FAILURE(40), BAD_CERTIFICATE(42), UNSUPPORTED_CERTIFICATE(43), CERTIFICATE_REVOKED(44),
    CERTIFICATE_EXPIRED(45), CERTIFICATE_UNKNOWN(46), ILLEGAL_PARAMETER(47), UNKNOWN_CA(48),
    ACCESS_DENIED(49), DECODE_ERROR(50), DECRYPT_ERROR(51), PROTOCOL_VERSION(70),
    INSUFFICIENT_SECURITY(71), INTERNAL_ERROR(80), INAPPROPRIATE_FALLBACK(86), USER_CANCELED(90),
    MISSING_EXTENSION(109), UNSUPPORTED_EXTENSION(110), UNRECOGNIZED_NAME(112),
    BAD_CERTIFICATE_STATUS_RESPONSE(113), UNKNOWN_PSK_IDENTITY(115), CERTIFICATE_REQUIRED(116),
    NO_APPLICATION_PROTOCOL(120)
}
