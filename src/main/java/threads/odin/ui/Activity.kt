package threads.odin.ui

import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Dialog
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.work.WorkManager
import app.peer.tls.IncomingSession
import app.ui.activity.ActivityComposables
import core.Utils
import db.FileInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import lite.peer.PeerAddress
import lite.peer.uriToLong
import storage.Fid
import storage.Storages
import threads.odin.data.Files
import threads.odin.work.DeleteFileWorker
import threads.odin.work.InitPageWorker
import threads.odin.work.UploadFilesWorker
import web.RefreshState
import web.WebViewState
import java.net.URI

/**
 * The screen: the files that the app shares, the peers connected to it, its page and its links.
 */
class Activity : ComponentActivity() {
    /**
     * Set in onCreate before setContent, because the content and the network callback both read
     * it.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var connectivityCallback: ConnectivityCallback
    /**
     * Cancelled in onDestroy, so any coroutine started from the top bar ends with the screen.
     */
    private val scope = MainScope()
    private val snackbarHostState = SnackbarHostState()
    private val menuState = mutableStateOf(false)
    private val dialogState = mutableStateOf(false)
    private val navigationState = mutableStateOf(false)
    private val resetState = mutableStateOf(false)
    private val refreshState = mutableStateOf(false)
    private val peersRefreshState = mutableStateOf(false)
    private val actionState = mutableStateOf(false)
    private val secondActionState = mutableStateOf(false)
    private val contentState = mutableStateOf(false)
    private val pullToRefreshState = G.e_2()
    private val webViewState = WebViewState()
    /**
     * Shares webViewState, so its stop() halts the load of the same web view that Homepage shows.
     */
    private val webRefreshState = RefreshState(webViewState)

    /** Picks the files to share; each pick is written to a list that the upload reads. */
    private val launcher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris -> upload(uris) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = MainViewModel(this)
        connectivityCallback = ConnectivityCallback(viewModel)
        // Pairs with the unregistration in onDestroy. A network that comes makes the view model go
        // online and read everything again.
        getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(connectivityCallback)
        // The lists follow the jobs that change the file table.
        val workManager = WorkManager.getInstance(this)
        // Any change in the state of these jobs triggers a full re-read of the file table and the
        // peers. The observers end with this activity's lifecycle.
        listOf(UploadFilesWorker.TAG, DeleteFileWorker::class.java.simpleName, InitPageWorker::class.java.simpleName)
            .forEach { tag -> workManager.getWorkInfosByTagLiveData(tag).observe(this) { viewModel.refresh() } }
        // Fills the lists now, before any job has reported a change.
        viewModel.refresh()
        // The page lives in memory only: it is built again from the file table at each start.
        InitPageWorker.enqueue(this)
        // Runs after viewModel is set, because the content reads it.
        setContent(OnCreateContent(this, viewModel))
    }

    override fun onDestroy() {
        getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(connectivityCallback)
        // Ends the coroutines launched from this screen before the activity is torn down.
        scope.cancel()
        super.onDestroy()
    }

    private fun upload(uris: List<Uri>) {
        // A cancelled pick gives an empty list, so no list file and no job are made.
        if (uris.isEmpty()) return
        // The nanoTime in the name keeps two quick picks from writing to the same list file before
        // the upload reads it.
        val file = Utils.getFile(this, "upload-" + System.nanoTime() + ".list")
        // One URI per line: three picks give three lines.
        file.writeText(uris.joinToString("\n"))
        UploadFilesWorker.enqueue(this, file)
    }

    /**
     * When contentState is true the page is shown; otherwise the share link and the peers, each if
     * its toggle is on, then the file list.
     */
    fun MainView(viewModel: MainViewModel, composer: Composer, changed: Int) {
        ModalNavigationDrawer(navigationState.value, { Drawer(viewModel, composer) }, {
            // The dialogs are composed ahead of the scaffold and only while their state is true.
            if (resetState.value) ResetDialog(viewModel, composer)
            if (dialogState.value) VerificationDialog(composer)
            Scaffold({ TopBar(composer) }, MainViewScaffoldContent(
                viewModel, actionState, secondActionState, contentState, launcher
            ), MainViewTopBarContent(snackbarHostState), { ->
                if (contentState.value) {
                    Homepage(composer)
                } else {
                    // Shows the same link that linkUri gives to the browser.
                    if (actionState.value) Text(viewModel.getShareUrl().toString())
                    if (secondActionState.value) peerList(viewModel.peers.value, composer)
                    MainViewContent(Z.e_2 { setNavigationOpen(navigationState, false) }, viewModel,
                        { setDrawerOpen(refreshState, true) }, pullToRefreshState, refreshState, viewModel.files, this
                    ).invoke(r.w_2(0f, 0f, 0f, 0f), composer, 0)
                }
            }, composer)
        }, composer)
    }

    private fun TopBar(composer: Composer) {
        TopAppBar(TitleTextContent(this), MenuToggleContent(navigationState), { ->
            E.O_2.a({ resetState.value = true }, null, true, null, null, ActivityComposables.INSTANCE.lambda5, composer, 0, 0x1e)
            TopAppBarContent(viewModel, this, scope, snackbarHostState, menuState, dialogState).invoke(r.F_2.a, composer, 0)
        }, composer)
    }

    /** The drawer: the connected peers, refreshed on a pull. */
    private fun Drawer(viewModel: MainViewModel, composer: Composer) {
        E.O_2.a({ setNavigationOpen(navigationState, false) }, null, true, null, null,
            ActivityComposables.INSTANCE.lambda4, composer, 0, 0x1e)
        ActivityComposables.INSTANCE.lambda8.invoke(composer, 0)
        G.c_2.d(isDrawerOpen(peersRefreshState), { setDrawerOpen(peersRefreshState, true) }, null, pullToRefreshState,
            null, null, { -> peerAddressList(viewModel.peers.value.map { it.getPeerAddress() }, composer) }, composer, 0, 0)
        // The refresh is composed only while the drawer's pull state is on.
        if (isDrawerOpen(peersRefreshState)) {
            val refresh: suspend CoroutineScope.() -> Unit = { runSuspend(viewModel, peersRefreshState) }
            @Suppress("UNCHECKED_CAST")
            I.P_2.e(Unit, refresh as Function2<Any?, Any?, Any?>, composer, 6)
        }
    }

    private fun peerAddressList(peers: List<PeerAddress>, composer: Composer) {
        s.b_2.a(U.i_2.a_5, null, null, false, null, null, null, true, { scope ->
            scope.a(peers.size, ListItemMapper({ it }, peers), NullResultMapper.Instance, LazyItemContent(peers, this))
        }, composer, 0, 0xFC)
    }

    private fun peerList(peers: List<IncomingSession>, composer: Composer) {
        s.b_2.a(U.i_2.a_5, null, null, false, null, null, null, true, { scope ->
            scope.a(peers.size, ItemLambda({ it }, peers), NullLambda, LazyItemContent2(peers, this))
        }, composer, 0, 0xFC)
    }

    private fun VerificationDialog(composer: Composer) {
        Dialog({ setDialogOpen(dialogState, false) }, { ->
            ActivityComposables.INSTANCE.lambda6.invoke(composer, 0)
            ActivityComposables.INSTANCE.lambda7.invoke(composer, 0)
            // Shows this node's peer id, so the user can compare it with what a peer reports.
            Text(Utils.odin(this).node().peerId().encoded())
            E.O_2.a({ setDialogOpen(dialogState, false) }, null, true, null, null,
                ActivityComposables.INSTANCE.lambda13, composer, 0, 0x1e)
        }, composer)
    }

    fun ResetDialog(viewModel: MainViewModel, composer: Composer) {
        Dialog({ resetState.value = false }, ResetDialogContent({ resetState.value = false }, viewModel), composer)
    }

    /** The page in the web view, its stop button while it loads, and the button back to the files. */
    fun Homepage(composer: Composer) {
        // Keeps the screen on while the page is shown. The disposer is handed the decor view so
        // that it can undo this when the page leaves.
        DisposableEffect(webViewState, {
            window.decorView.keepScreenOn = true
            ScreenKeepOnDisposer(window.decorView)
        }, composer, 0)
        WebViewContent(webViewState, webRefreshState, viewModel, this).invoke(r.w_2(0f, 0f, 0f, 0f), composer, 0)
        LoadingIndicatorContent(webRefreshState).invoke(composer, 0)
        // Passing true flips contentState, which leads back to the file list.
        E.L_2.a({ toggleContent(contentState, true) }, null, null, 0L, 0L, null, null,
            ActivityComposables.INSTANCE.lambda14, composer, 0, 0x7e)
    }

    fun PeerItem(item: PeerAddress?, modifier: U.i_2?, composer: Composer, changed: Int, mask: Int) {
        Text(item.toString())
    }

    fun ItemView(peer: IncomingSession, modifier: U.i_2?, composer: Composer, changed: Int, mask: Int) {
        PeerItem(peer.getPeerAddress(), modifier, composer, changed, mask)
    }

    /** A file of the list; swiping it away deletes it. */
    fun renderFileItem(viewModel: MainViewModel, fileItem: FileInfo, composer: Composer, changed: Int) {
        // Dismissing the row queues the delete by the file's idx. The row disappears once the
        // worker's state change makes the list re-read.
        SwipeToDismissBox({ DeleteFileWorker.enqueue(this, fileItem.idx()) }, ActivityComposables.INSTANCE.lambda3, { ->
            Text(fileItem.name())
            // Size, then type, for example "1024 text/plain".
            Text(fileItem.size().toString() + " " + fileItem.encoding())
        }, composer)
    }

    inner class ChromeClient : WebChromeClient()

    /**
     * Serves the block of this peer's `pns://` link from its storage: the page for the head's id,
     * a file's content with its type from the file table; and follows the loading.
     */
    inner class ViewClient : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            // Returning null lets the WebView load links of other schemes itself.
            if (request.url.scheme != "pns") return null
            val storage = Utils.odin(this@Activity).storage()
            val head = storage.getHead()
            // Before the first page is stored there is nothing to serve.
            if (head.id == 0L) return null
            // A link that does not parse into a block id falls through, like any other request
            // that is not served.
            val cid = runCatching { uriToLong(URI(request.url.toString())) }.getOrNull() ?: return null
            // The head's id serves the page as HTML. Any other id is looked up among the files.
            if (cid == head.id) return WebResourceResponse("text/html", "UTF-8", head.data.inputStream())
            // The whole file table is read on each request, and the first file with this cid wins.
            val file = Files.get(this@Activity).fileInfoDao().fileInfos().firstOrNull { it.cid() == cid } ?: return null
            val fid = Fid(cid, file.name(), file.encoding(), file.size())
            // No charset is given: the content goes out as bytes, with the file's type taken from
            // the table.
            return WebResourceResponse(file.encoding(), null, Storages.createCache(fid, storage::getBlock))
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) {
            // The load indicator and its stop button follow the page loads.
            webRefreshState.isRefreshing = true
        }

        override fun onPageFinished(view: WebView, url: String?) {
            webRefreshState.isRefreshing = false
        }
    }

    companion object {
        fun isDrawerOpen(state: MutableState<Boolean>) = state.value

        fun setDrawerOpen(state: MutableState<Boolean>, open: Boolean) {
            state.value = open
        }

        fun isMenuOpen(state: MutableState<Boolean>) = state.value

        fun setMenuOpen(state: MutableState<Boolean>, open: Boolean) {
            state.value = open
        }

        fun setDialogOpen(state: MutableState<Boolean>, open: Boolean) {
            state.value = open
        }

        fun setNavigationOpen(state: MutableState<Boolean>, open: Boolean) {
            state.value = open
        }

        fun setRefreshing(state: MutableState<Boolean>, refreshing: Boolean) {
            state.value = refreshing
        }

        fun toggleContent(state: MutableState<Boolean>, toggle: Boolean) {
            // With toggle false the state is left as it is.
            if (toggle) state.value = !state.value
        }

        fun toggleAction(state: MutableState<Boolean>, toggle: Boolean) {
            if (toggle) state.value = !state.value
        }

        fun toggleSecondAction(state: MutableState<Boolean>, toggle: Boolean) {
            if (toggle) state.value = !state.value
        }

        @Suppress("UNCHECKED_CAST")
        fun fileItems(files: I.y1_2<*>): List<FileInfo> = files.value as List<FileInfo>

        /** The link that the browser opens: the page's. */
        fun linkUri(activity: Activity): Uri = activity.viewModel.getShareUrl()
    }
}
