package dht

import lite.host.Host
import lite.peer.Key
import lite.peer.PeerAddress
import lite.peer.decodePeerId
import lite.peer.getKadProtocol
import lite.peer.getMultistreamProtocol
import lite.peer.keyDistance
import lite.peer.lengthPrefixed
import lite.peer.logError
import lite.peer.parseMultiaddrs
import quic.ConnectionFactory
import quic.QuicConnection
import quic.QuicStream
import quic.StreamHandler
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Walks the DHT towards a key (libp2p kad, FIND_NODE): from the host's bootstrap peers, each peer
 * reached is asked for the peers closer to the key, which are dialled in turn, closest first; every
 * connection is handed to the handler once it has answered.
 */
object DialService {
    private const val FIND_NODE = 4
    private const val MAX_PEERS = 20

    fun dial(service: ExecutorService, host: Host, key: Key, handler: (QuicConnection) -> Unit) {
        val seen = HashSet<lite.peer.PeerId>()
        val queue = ArrayList<PeerAddress>(host.bootstrap)
        var dialled = 0
        while (queue.isNotEmpty() && dialled < MAX_PEERS && !service.isShutdown) {
            queue.sortBy { keyDistance(it.peerId.toPeerKey(), key) }
            val batch = queue.filter { seen.add(it.peerId) }
            queue.clear()
            val tasks = batch.map { address ->
                dialled++
                runCatching {
                    service.submit<List<PeerAddress>> {
                        val connection = ConnectionFactory.instance.connect(host, address)
                        val closer = try {
                            findNode(connection, key)
                        } catch (throwable: Throwable) {
                            logError(throwable)
                            emptyList()
                        }
                        handler(connection)
                        closer
                    }
                }.getOrNull()
            }
            for (task in tasks) {
                try {
                    task?.get(30, TimeUnit.SECONDS)?.let { queue.addAll(it) }
                } catch (throwable: Throwable) {
                    logError(throwable)
                }
            }
        }
        service.shutdown()
    }

    /** Asks the peer for the peers it knows closer to the key. */
    private fun findNode(connection: QuicConnection, key: Key): List<PeerAddress> {
        val response = request(connection, encodeFindNode(key.target))
        val closer = ArrayList<PeerAddress>()
        for (peer in fields(response).filter { it.first == 8 }.map { it.second }) {
            val peerFields = fields(peer)
            val id = peerFields.firstOrNull { it.first == 1 }?.second?.let { decodePeerId(it) } ?: continue
            closer.addAll(parseMultiaddrs(id, peerFields.filter { it.first == 2 }.map { it.second }))
        }
        return closer
    }

    private fun encodeFindNode(target: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        write(0x08)
        write(FIND_NODE)
        write(0x12)
        write(lengthPrefixed(target))
    }.toByteArray()

    /** The length-delimited fields of a protobuf message, as (field number, bytes); varints are skipped. */
    internal fun fields(message: ByteArray): List<Pair<Int, ByteArray>> {
        val buffer = ByteBuffer.wrap(message)
        val fields = ArrayList<Pair<Int, ByteArray>>()
        while (buffer.hasRemaining()) {
            val tag = lite.peer.readVarint(buffer)
            when (tag and 7) {
                0 -> lite.peer.readVarint(buffer)
                2 -> fields.add((tag ushr 3) to ByteArray(lite.peer.readVarint(buffer)).also { buffer.get(it) })
                else -> throw IllegalArgumentException("unsupported wire type ${tag and 7}")
            }
        }
        return fields
    }
}

/** Sends one request on a new stream of the kad protocol and gives the answer. */
internal fun request(connection: QuicConnection, message: ByteArray, protocol: String = getKadProtocol().name): ByteArray {
    val answer = ByteArrayOutputStream()
    val done = CountDownLatch(1)
    var failure: Throwable? = null
    val stream = StreamHandler.FACTORY.acceptRequestStream(connection, object : StreamHandler {
        override fun onStreamOpened(stream: QuicStream) {}
        override fun onData(stream: QuicStream, data: ByteArray) = answer.write(data)
        override fun onStreamClosed(stream: QuicStream) = done.countDown()
        override fun onError(error: Throwable) {
            failure = error
            done.countDown()
        }
    })
    stream.write(lengthPrefixed(getMultistreamProtocol().name.toByteArray() + 10, (protocol + "\n").toByteArray(), message), true)
    if (!done.await(10, TimeUnit.SECONDS)) throw java.util.concurrent.TimeoutException("no answer")
    failure?.let { throw it }
    return answer.toByteArray()
}
