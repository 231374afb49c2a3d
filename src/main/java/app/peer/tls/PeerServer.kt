/*
 * Accepts TLS connections on a daemon thread and identifies each peer from its client certificate.
 * Gated peers are dropped, and the rest are handed to an IncomingSession, which runs on its own
 * thread and adds and removes itself here. The shared concurrent set holds the live sessions, and
 * each add or remove fires the same event to the listener. Stop closes the sessions before the
 * server socket, which ends the accept loop.
 */
package app.peer.tls

import lite.peer.PeerEvent
import lite.peer.PeerId
import lite.peer.extractPeerId
import lite.peer.logError as logException
import store.BlockStore

import java.net.ServerSocket
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.SSLSocket

import kotlin.concurrent.thread

public class PeerServer internal constructor(
    private val blockStore: BlockStore,
    private val events: (PeerEvent) -> Unit,
    private val isGated: (PeerId) -> Boolean,
    private val serverSocket: ServerSocket
) {

    private val connections: MutableSet<IncomingSession> = ConcurrentHashMap.newKeySet()
    private val thread: Thread = thread(start = true, isDaemon = true) {
        acceptConnections()
    }

    private fun acceptConnections() {
        while (!serverSocket.isClosed()) {
            val socket: SSLSocket
            try {
                socket = serverSocket.accept() as SSLSocket
            } catch (throwable: Throwable) {
                if (!serverSocket.isClosed()) {
                    logException(throwable)
                }
                return
            }

            try {
                // a peer that never ends its handshake must not hold up the peers after it
                socket.setSoTimeout(HANDSHAKE_TIMEOUT)
                val session = socket.getSession()
                // Zero removes the timeout, so the session's blocking reads can wait for the next
                // id as long as needed.
                socket.setSoTimeout(0)

                val cert: X509Certificate = session.getPeerCertificates().get(0) as X509Certificate

                val remotePeerId: PeerId = extractPeerId(cert)
                // Gated peers are dropped right after the handshake, with no session and no event.
                val gated: Boolean = isGated.invoke(remotePeerId)
                if (gated) {
                    socket.close()
                    continue
                }
                IncomingSession(this, blockStore, socket, remotePeerId)

            } catch (throwable: Throwable) {
                logException(throwable)
                try {
                    socket.close()
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    /**
     * Returns a copy of the live sessions. As it goes, it prunes from the shared set any session
     * whose socket no longer reports connected.
     */
    public fun getConnections(): MutableSet<IncomingSession> {
        val sessions = HashSet<IncomingSession>()
        for (connection in this.connections) {
            if (connection.isConnected()) {
                sessions.add(connection)
            } else {
                connections.remove(connection)
            }
        }
        return sessions

    }

    public fun addConnection(connection: IncomingSession) {
        connections.add(connection)
        try {
            events.invoke(PeerEvent.INCOMING_CONNECT_EVENT)
        } catch (throwable: Throwable) {
            logException(throwable)
        }
    }

    public fun removeConnection(connection: IncomingSession) {
        connections.remove(connection)
        try {
            events.invoke(PeerEvent.INCOMING_CONNECT_EVENT)
        } catch (throwable: Throwable) {
            logException(throwable)
        }
    }

    public fun stop() {
        for (connection in getConnections()) {
            connection.close()
        }
        this.connections.clear()
        try {
            this.serverSocket.close()
        } catch (throwable: Throwable) {
            logException(throwable)
        }
        thread.interrupt()
    }

    private companion object {
        /**
         * In milliseconds, the unit setSoTimeout takes.
         */
        const val HANDSHAKE_TIMEOUT = 5000
    }
}
