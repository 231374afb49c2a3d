package lite.tls

/** A TLS alert that ends the handshake; QUIC closes the connection with a CRYPTO_ERROR for it. */
open class TlsAlertException(message: String?) : Exception(message)
