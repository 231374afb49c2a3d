package threads.odin.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import app.peer.tls.IncomingSession
import core.Utils
import db.FileInfo
import model.UrlHolder
import threads.odin.data.Files
import threads.odin.work.InitPageWorker

/**
 * The view model of the screen: the files of the file table, the peers connected to the app's
 * peer, the network status and the links of the page.
 */
class MainViewModel(private val context: Context) : UrlHolder {
    /** Network status. */
    enum class Status { UNKNOWN, ONLINE }

    /**
     * Fetched once, when the view model is made.
     */
    private val odin = Utils.odin(context)
    private val status = mutableStateOf(Status.UNKNOWN)
    val files = mutableStateOf<List<FileInfo>>(emptyList())
    val peers = mutableStateOf<List<IncomingSession>>(emptyList())

    /** A network came: online, and everything is read again. */
    fun online() {
        setStatus(Status.ONLINE)
        refresh()
    }

    fun setStatus(status: Status) {
        this.status.value = status
    }

    /** Reads the files and the connected peers again. */
    fun refresh() {
        // Reads the file table on the calling thread.
        files.value = Files.get(context).fileInfoDao().fileInfos()
        // toList gives a new list, so the state is set even when the connections are the same.
        peers.value = odin.connections().toList()
    }

    /** The status line's text. */
    fun statusText(): Int = if (isOnline()) Y2.c_2.a else Y2.c_2.b

    fun isOnline(): Boolean = status.value == Status.ONLINE

    /** How many peers are connected. */
    fun peerCount(): Int = peers.value.size

    /** Resets what the app shares: its files and its page. */
    fun reset() {
        val table = Files.get(context)
        // Removes files one at a time by idx before the storage is cleared.
        table.fileInfoDao().fileInfos().forEach { table.deleteFile(it.idx()) }
        odin.storage().clear()
        // The page is built again from the now empty table.
        InitPageWorker.enqueue(context)
        refresh()
    }

    override val count: Int get() = files.value.size

    /** The page's link: the head block of this peer. */
    override fun getShareUrl(): Uri {
        // With no head, or a read that fails, the link carries id 0.
        val head = runCatching { odin.storage().getHead().id }.getOrDefault(0L)
        return Uri.parse(Utils.link(odin.node().peerId().encoded(), odin.host(), odin.port(), head))
    }

    override fun getUrl(): Uri = getShareUrl()
}
