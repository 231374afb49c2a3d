package event

import lite.peer.PeerEvent

/** Receives the events of the peer's connections. */
fun interface EventSink {
    fun dispatch(event: PeerEvent)
}
