package core

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import app.peer.tls.PeerServer
import app.peer.tls.TlsFactory
import cache.FileCache
import lite.peer.KeyHolder
import lite.peer.PeerId
import lite.peer.buildTlsCertificate
import store.Storage
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.SecureRandom

/**
 * The app's peer: its key (kept in the app's files), its storage of shared blocks, and the TLS
 * block server that peers read them from, on a port of this machine.
 */
class Odin private constructor(context: Context) {
    private val keys: KeyHolder
    private val storage: Storage
    private val port: Int
    private val server: PeerServer

    /** The peer as others know it. */
    inner class Node {
        fun peerId(): PeerId = keys.peerId
    }

    init {
        val keyFile = File(context.filesDir, "peer.key")
        if (!keyFile.exists()) keyFile.writeBytes(ByteArray(32).also { SecureRandom().nextBytes(it) })
        keys = KeyHolder(keyFile.readBytes())
        storage = Storage(FileCache(File(context.filesDir, "blocks").apply { mkdirs() }))
        val certificate = buildTlsCertificate(keys)
        port = ServerSocket(0).use { it.localPort }
        server = TlsFactory.createServer(storage, { }, { false }, certificate, port)
    }

    fun node() = Node()

    /** The address under which this machine serves the page. */
    fun host(): String = InetAddress.getLoopbackAddress().hostAddress!!

    fun port() = port

    fun storage() = storage

    /** The peers that are connected to this peer's server now. */
    fun connections() = server.getConnections()

    companion object {
        @Volatile
        private var instance: Odin? = null

        /** The app's peer, started on first use; it also sets up the WorkManager of the app's jobs. */
        fun get(context: Context): Odin = instance ?: synchronized(this) {
            instance ?: Odin(context.applicationContext).also {
                WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
                instance = it
            }
        }
    }
}
