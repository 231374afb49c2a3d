/*
 * Lays out the WebView inside the scaffold padding at full width through AccompanistWebView, using
 * the given WebViewState and RefreshState. The ChromeClient and ViewClient from the activity are
 * created once per slot and reused; the URL is supplied by a cached lambda that reads the
 * UrlHolder whenever it is called; and each new WebView is set up to refuse third-party cookies
 * and route downloads to onDownload. invoke forwards to content, which first folds a padding check
 * into changed.
 */
package threads.odin.ui

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import model.UrlHolder
import utils.Logger
import web.AccompanistWebView
import web.RefreshState
import web.WebViewState

internal class WebViewContent(
    private val webViewState: WebViewState,
    private val refreshState: RefreshState,
    private val url: UrlHolder,
    private val activity: Activity
) : Function3<PaddingValues, Composer, Int, Unit> {


    /**
     * Read at call time, so the value reflects whatever the holder returns then, not the URL at
     * composition.
     */
    private fun urlText(url: UrlHolder) : String {
        return url.getUrl().toString()
    }

    private fun configureWebView(view: WebView) {
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are refused for this view only, through the shared CookieManager
        // instance.
        cookieManager.setAcceptThirdPartyCookies(view, false)
        view.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            onDownload(url, userAgent, contentDisposition, mimeType, contentLength)
        }
    }

    // Downloads are only logged
    private fun onDownload(
        downloadUrl: String, userAgent: String?,
        contentDisposition: String?, mimeType: String,
        contentLength: Long
    ) {
        // Each field is logged on its own line under the Activity tag; any Throwable during
        // parsing or logging goes to Logger.error instead of reaching the WebView.
        try {
            val uri = Uri.parse(downloadUrl)
            Logger.info("Activity", uri.toString())
            Logger.info("Activity", "UserAgent $userAgent")
            Logger.info("Activity", "ContentDisposition $contentDisposition")
            Logger.info("Activity", "MimeType $mimeType")

        } catch (e: Throwable) {
            Logger.error("Activity", e)
        }
    }

    fun content(paddingValues: PaddingValues, composer: Composer, changed: Int) {
        var changed = changed
        if (changed and 0x6 == 0x0) {
            changed =
                changed or if (composer.changed(paddingValues)) 0x4 else 0x2
        }
        // Example: caller flags 0x10 with unchanged padding become 0x12, and (0x12 and 0x13) xor
        // 0x12 = 0, so a skipping composer skips; caller flags 0 become 0x2, leaving 0x10, and the
        // WebView content runs.
        if (changed and 0x13 xor 0x12 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(0x596fef7a, changed, -0x1, "threads.odin.ui.Activity.Homepage.<anonymous> (Activity.kt:972)")
            }
            val modifier = Modifier.padding(paddingValues).fillMaxWidth()
            composer.startReplaceableGroup(0x6b15b5b1)
            var client = composer.rememberedValue()
            // Created on first composition only; later passes read the same client back from the
            // slot, so the WebView keeps one ChromeClient.
            if (client === Composer.Empty) {
                client = activity.ChromeClient()
                composer.updateRememberedValue(client)
            }
            val chromeClient = client as Activity.ChromeClient
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(0x6b15c38f)
            var rememberedViewClient = composer.rememberedValue()
            if (rememberedViewClient === Composer.Empty) {
                rememberedViewClient = activity.ViewClient()
                composer.updateRememberedValue(rememberedViewClient)
            }
            val viewClient = rememberedViewClient as Activity.ViewClient
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(0x6b15d1b5)
            // A different UrlHolder instance replaces the cached provider, so the WebView reads
            // from the new holder.
            val invalid = composer.changedInstance(url)
            var onUrlChanged = composer.rememberedValue()
            if (invalid || onUrlChanged === Composer.Empty) {
                onUrlChanged = {
                    urlText(url)
                }
                composer.updateRememberedValue(onUrlChanged)
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(0x6b15e44f)
            var onCreated = composer.rememberedValue()
            // No input check: the same setup lambda is handed over on every pass.
            if (onCreated === Composer.Empty) {
                onCreated = { webView: WebView ->
                    configureWebView(webView)
                }
                composer.updateRememberedValue(onCreated)
            }
            composer.endReplaceableGroup()
            AccompanistWebView(
                modifier,
                webViewState,
                refreshState,
                onUrlChanged as () -> String,
                onCreated as (WebView) -> Unit,
                null,
                viewClient,
                chromeClient,
                composer,
                24576,
                32
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(
        p1: PaddingValues,
        p2: Composer,
        p3: Int
    ) {
        content(p1, p2, p3)
    }

}
