package dht

import lite.host.Host
import lite.peer.Key
import quic.QuicConnection
import java.util.concurrent.ExecutorService

object DialService {
    fun dial(service: ExecutorService, host: Host, key: Key, handler: (QuicConnection) -> Unit) {
        TODO("issue 7")
    }
}
