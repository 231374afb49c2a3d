package lite.stream

import quic.QuicStream
import quic.StreamCallbacks

/** Gives the callbacks of a stream that this side opens. */
fun interface StreamHandler {
    fun create(stream: QuicStream): StreamCallbacks
}
