package b3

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
class c_2(private val context: Context) : UrlHolder {
    /** Network status. */
    enum class b_2 { UNKNOWN, ONLINE }

    private val odin = Utils.odin(context)
    private val status = mutableStateOf(b_2.UNKNOWN)
    val files = mutableStateOf<List<FileInfo>>(emptyList())
    val peers = mutableStateOf<List<IncomingSession>>(emptyList())

    /** A network came: online, and everything is read again. */
    fun o() {
        D(b_2.ONLINE)
        m()
    }

    fun D(status: b_2) {
        this.status.value = status
    }

    /** Reads the files and the connected peers again. */
    fun m() {
        files.value = Files.get(context).fileInfoDao().fileInfos()
        peers.value = odin.connections().toList()
    }

    /** The status line's text. */
    fun r(): Int = if (s()) Y2.c_2.a else Y2.c_2.b

    fun s(): Boolean = status.value == b_2.ONLINE

    /** How many peers are connected. */
    fun z(): Int = peers.value.size

    /** Resets what the app shares: its files and its page. */
    fun E() {
        val table = Files.get(context)
        table.fileInfoDao().fileInfos().forEach { table.deleteFile(it.idx()) }
        odin.storage().clear()
        InitPageWorker.enqueue(context)
        m()
    }

    override val count: Int get() = files.value.size

    /** The page's link: the head block of this peer. */
    override fun getShareUrl(): Uri {
        val head = runCatching { odin.storage().getHead().id }.getOrDefault(0L)
        return Uri.parse(Utils.link(odin.node().peerId().encoded(), odin.host(), odin.port(), head))
    }

    override fun getUrl(): Uri = getShareUrl()
}
