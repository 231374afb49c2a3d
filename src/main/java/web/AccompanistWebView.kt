package web

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The web view of a screen, made once and kept while the screen lasts. */
class WebViewState {
    var webView: WebView? = null
    var loadedUrl: String? = null
}

/** Whether the web view is loading a page; [stop] ends the load. */
class RefreshState(private val webViewState: WebViewState) {
    private val refreshing = mutableStateOf(false)

    var isRefreshing: Boolean
        get() = refreshing.value
        set(value) {
            refreshing.value = value
        }

    fun stop() {
        webViewState.webView?.stopLoading()
        isRefreshing = false
    }
}

/**
 * Shows the web view of [state]: made on first use and handed to [onCreated], it loads the url
 * that [url] gives whenever that changes, and [refreshState] is refreshing while it loads.
 */
fun AccompanistWebView(
    modifier: Modifier, state: WebViewState, refreshState: RefreshState, url: () -> String,
    onCreated: (WebView) -> Unit, onDispose: ((WebView) -> Unit)?, client: WebViewClient,
    chromeClient: WebChromeClient, composer: Composer, changed: Int, mask: Int
) {
    // Reuses state.webView, so going back to the screen keeps the same view and its history. The
    // clients are set only when the view is first made.
    AndroidView({ context ->
        state.webView ?: WebView(context).also { view ->
            view.webViewClient = client
            view.webChromeClient = chromeClient
            onCreated(view)
            state.webView = view
        }
    }, modifier, { view ->
        val link = url()
        // Runs on every recomposition, but only a changed link is loaded, so the same link is not
        // loaded twice. Refreshing is set before the load starts.
        if (link != state.loadedUrl) {
            state.loadedUrl = link
            refreshState.isRefreshing = true
            (view as WebView).loadUrl(link)
        }
    }, composer)
}
