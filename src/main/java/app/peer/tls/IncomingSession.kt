/*
 * Serves blocks from a block store to one accepted peer, on a daemon thread started as soon as the
 * object is built. The thread registers the session with its server. It then loops reading 8-byte
 * block ids and answers each with a 4-byte length and the block bytes. On end of stream, error or
 * disconnect it closes the socket and unregisters. Close can also be called from the server, so it
 * may run more than once for one session.
 */
package app.peer.tls

import dialer.toPeerAddress
import lite.peer.PeerAddress
import lite.peer.PeerId
import lite.peer.logError as logException
import lite.peer.longToBytes
import store.BlockStore

import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel

public class IncomingSession internal constructor(
    private val pnsServer: PeerServer,
    private val blockStore: BlockStore,
    private val socket: Socket,
    private val remotePeerId: PeerId,
) {

    /**
     * The thread is built here but started in init, so serve runs only after all constructor
     * fields are set.
     */
    private val thread: Thread = Thread {
        serve()
    }

    init {
        thread.setDaemon(true)
        thread.start()
    }

    private fun serve() {
        pnsServer.addConnection(this);
        try {
            // One 8-byte buffer is reused across requests. Once full it is read with getLong and
            // compacted, which leaves position 0 and limit 8 ready for the next id.
            val bb: ByteBuffer = ByteBuffer.allocate(8)
            socket.getInputStream().use { inStream ->
                socket.getOutputStream().use { outStream ->
                    while (socket.isConnected()) {
                        val inChannel = Channels.newChannel(inStream)
                        if (inChannel.read(bb) == -1) {
                            bb.compact()
                            break
                        }
                        // the id may come in more than one read; wait for all its 8 bytes
                        if (bb.hasRemaining()) continue
                        bb.rewind()
                        val blockId = bb.getLong()
                        bb.compact()
                        val outChannel = Channels.newChannel(outStream)
                        sendBlock(outChannel, blockId)
                        outStream.flush()
                    }
                }
            }
        } catch (e: SocketException) {
            // ignore connection exceptions
        } catch (throwable: Throwable) {
            logException(throwable)
        } finally {
            // Runs on every exit path, so the server's set does not keep a session whose loop has
            // ended.
            close()
        }
    }

    /**
     * Answers one id with a 4-byte length and a body. Id 0 yields the head's id as 8 bytes, and
     * the head's own id yields the head's data. Any other id is looked up in the store. A missing
     * block or any failure yields a length of -1 with no body.
     */
    private fun sendBlock(channel: WritableByteChannel, blockId: Long) {
        try {
            val head = blockStore.getHead();
            // id 0 asks for the id of the current head
            if (blockId == 0L) {
                val data = longToBytes(head.getId())
                val buffer = ByteBuffer.wrap(data)
                channel.write(TlsFactory.encodeLength(data.size))
                channel.write(buffer)
            } else if (blockId == head.getId()) {
                val data = head.getData();
                val buffer = ByteBuffer.wrap(data)
                channel.write(TlsFactory.encodeLength(data.size))
                channel.write(buffer)
            } else {
                val buffer = blockStore.getBlock(blockId);
                if (buffer != null) {
                    // The prefix uses the buffer's capacity rather than its remaining bytes.
                    channel.write(TlsFactory.encodeLength(buffer.capacity()));
                    channel.write(buffer);
                } else {
                    channel.write(TlsFactory.encodeLength(-1));
                }
            }
        } catch (e: Throwable) {
            logException(e);
            channel.write(TlsFactory.encodeLength(-1));
        }
    }

    private fun remoteAddress(): InetSocketAddress {
        return socket.getRemoteSocketAddress() as InetSocketAddress;
    }

    /**
     * Unregisters even when the socket is already closed, so each call fires the server's event
     * again.
     */
    public fun close() {
        // ensure connection has been removed
        pnsServer.removeConnection(this);

        if (!socket.isClosed()) {
            try {
                socket.close();
            } catch (e: Throwable) {
                logException(e);
            }
        }
    }

    public fun isConnected(): Boolean {
        return socket.isConnected();
    }

    public fun getPeerAddress(): PeerAddress {
        return toPeerAddress(remotePeerId, remoteAddress());
    }
}
