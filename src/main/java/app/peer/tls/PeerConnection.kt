/*
 * Client side of one TLS link to a known peer. Request writes an 8-byte id and reads back one
 * length-prefixed response under a lock, so concurrent callers get their answers in turn. Any
 * failure in request closes the socket and unregisters the connection from its connector, so a
 * failed connection is not used again. Responses come back as a direct buffer tagged with the
 * remote peer's address.
 */
package app.peer.tls

import dialer.toPeerAddress
import lite.peer.PeerAddress
import lite.peer.PeerId
import peer.ServiceResponse
import lite.peer.logError as logException
import lite.peer.longToBytes

import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.locks.ReentrantLock

public class PeerConnection(
    private val remotePeerId: PeerId,
    private val pnsConnector: PnsConnector,
    private val socket: Socket
) {

    /**
     * Held for a whole write-then-read, so each reply stays paired with its request.
     */
    private val lock: ReentrantLock = ReentrantLock()

    private fun remoteAddress(): InetSocketAddress {
        try {
            return socket.getRemoteSocketAddress() as InetSocketAddress;
        } catch (throwable: Throwable) {
            logException(throwable)
            throw IllegalStateException(throwable)
        }
    }

    public fun close() {
        try {
            socket.close()
        } catch (throwable: Throwable) {
            logException(throwable)
        } finally {
            pnsConnector.unregister(this)
        }
    }

    public fun isConnected(): Boolean {
        return socket.isConnected()
    }

    @Throws(IOException::class)
    public fun receive(): ServiceResponse {
        try {
            val reader: ReadableByteChannel = Channels.newChannel(socket.getInputStream())

            // 4-byte length prefix, -1 means no data
            val bf: ByteBuffer = ByteBuffer.allocate(4)
            // the prefix may come in more than one read
            while (bf.hasRemaining()) {
                if (reader.read(bf) == -1) {
                    throw IllegalStateException("EOF")
                }
            }
            bf.flip()

            // A length of -1, which the serving side sends for a missing block or a failure,
            // surfaces as an EOF error. Any other negative length surfaces as unavailable data.
            val length: Int = bf.getInt()
            if (length == -1) {
                throw IllegalStateException("EOF")
            }
            if (length < 0) {
                throw IllegalStateException("Service data unavailable")
            }
            // The bytes are copied into a direct buffer sized exactly to the length, then rewound
            // for the caller.
            val received: ByteBuffer = readData(reader, length)
            val dataBf: ByteBuffer = ByteBuffer.allocateDirect(length)
            dataBf.put(received)
            dataBf.rewind()
            return ServiceResponse(getAddress(), dataBf)

        } catch (throwable: Throwable) {
            // Every failure, including the state errors above, reaches the caller as an
            // IOException that carries the original message.
            throw IOException(throwable.message ?: "Service unavailable")
        }
    }


    // grows the buffer only as data actually arrives
    private fun readData(reader: ReadableByteChannel, length: Int): ByteBuffer {
        // Starts at no more than 8192 bytes and doubles up to the length. For 20000 bytes the
        // capacity goes 8192, 16384, 20000. A length of 0 skips the loop and returns an empty
        // buffer.
        var data: ByteBuffer = ByteBuffer.allocate(minOf(length, 8192))
        while (data.position() < length) {
            if (!data.hasRemaining()) {
                val grown = ByteBuffer.allocate(minOf(length.toLong(), data.capacity() * 2L).toInt())
                data.flip()
                grown.put(data)
                data = grown
            }
            // A stream end before length bytes have arrived is an error, not a short result.
            if (reader.read(data) < 0) {
                throw IllegalStateException("Service data unavailable")
            }
        }
        data.flip()
        return data
    }

    public fun getRemotePeerId(): PeerId {
        return remotePeerId
    }

    public fun getAddress(): PeerAddress {
        return toPeerAddress(remotePeerId, remoteAddress())
    }

    @Throws(IOException::class)
    public fun request(param: Long): ServiceResponse {
        lock.lock()
        try {
            val bs: ByteArray = longToBytes(param)
            val stream: OutputStream = socket.getOutputStream()
            stream.write(bs)
            stream.flush()

            return receive()
        } catch (throwable: Throwable) {
            // This also unregisters from the connector, since close does so in its finally block.
            close()
            throw IOException(throwable.message ?: "Service unavailable")
        } finally {
            lock.unlock()
        }
    }
}
