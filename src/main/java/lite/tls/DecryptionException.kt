package lite.tls

/** A packet whose protection could not be removed. */
class DecryptionException(message: String?) : Exception(message)
