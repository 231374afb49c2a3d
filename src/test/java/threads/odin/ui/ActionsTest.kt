package threads.odin.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import core.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import threads.odin.data.Files
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * Each file holds its own name as text, so its size is the name's length and its content reads
     * back as the name.
     */
    private fun file(activity: Activity, name: String) = File(activity.cacheDir, name).apply { writeText(name) }

    @Test
    fun shareSendsTheLinkAndShowsTheSnackbarWhenItFails() {
        val activity = Screen.start()
        Screen.click(activity, "Share")
        // The share goes out wrapped in a chooser, and the share intent itself travels as the
        // chooser's EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("pns://"))
        assertEquals("Shared files", share.getStringExtra(Intent.EXTRA_SUBJECT))

        // From here Robolectric resolves each started activity and throws when none matches, which
        // is the failure the snackbar reports.
        shadowOf(activity.application).checkActivities(true)
        Screen.click(activity, "Share")
        Screen.idle()
        val screen = Screen.show(activity)
        assertTrue(screen, screen.contains("Could not open the link"))
        // This snackbar has no Close action and is gone within five seconds of idle time.
        assertFalse(screen.contains("[Close]"))
        Screen.idle(5)
        assertFalse(Screen.show(activity).contains("Could not open the link"))
    }

    @Test
    fun browserOpensThePageLinkAndClosesTheMenu() {
        val activity = Screen.start()
        Screen.click(activity, "MoreVert")
        Screen.click(activity, "Browser")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Activity.linkUri(activity), view.data)
        // Starting the browser also closes the menu, so its item no longer shows.
        assertFalse(Screen.show(activity).contains("[Browser]"))

        // with nothing to open it, the long snackbar stays until it is dismissed
        shadowOf(activity.application).checkActivities(true)
        Screen.click(activity, "MoreVert")
        Screen.click(activity, "Browser")
        Screen.idle(60)
        assertTrue(Screen.show(activity).contains("Could not open the link"))
        Screen.click(activity, "Close")
        assertFalse(Screen.show(activity).contains("Could not open the link"))
    }

    @Test
    fun verificationOpensItsDialog() {
        val activity = Screen.start()
        Screen.click(activity, "MoreVert")
        Screen.click(activity, "Verification")
        val screen = Screen.show(activity)
        assertTrue(screen.contains(Utils.odin(activity).node().peerId().encoded()))
        assertFalse(screen.contains("[Verification]"))
        Screen.click(activity, "Cancel")
        assertFalse(Screen.show(activity).contains(Utils.odin(activity).node().peerId().encoded()))
    }

    @Test
    fun resetCancelsOrRemovesTheFilesAndThePage() {
        val activity = Screen.start()
        Screen.pick(activity, listOf(file(activity, "kept.txt")))
        // Cancelling this dialog keeps the picked file; only the OK below goes on to remove it.
        Screen.click(activity, "c_2_u")
        assertTrue(Screen.show(activity).contains("c_2_y"))
        Screen.click(activity, "Cancel")
        assertFalse(Screen.show(activity).contains("c_2_y"))
        assertTrue(Screen.show(activity).contains("kept.txt"))

        Screen.click(activity, "c_2_u")
        Screen.click(activity, "OK")
        // Removal runs as work, and the list follows only after the work is done, so both waits
        // come before the checks.
        Screen.awaitWork(activity)
        Screen.until { !Screen.show(activity).contains("kept.txt") }
        assertFalse(Screen.show(activity).contains("c_2_y"))
        assertFalse(Screen.show(activity).contains("kept.txt"))
        assertTrue(Files.get(activity).names().isEmpty())
        // The page in storage is rebuilt without the file as well.
        assertFalse(String(Utils.odin(activity).storage().getHead().data).contains("kept.txt"))
    }

    @Test
    fun swipingAFileDeletesIt() {
        val activity = Screen.start()
        Screen.pick(activity, listOf(file(activity, "gone.txt")))
        // The number of "[<Untitled>]" buttons above the file's line is the index of the button to
        // click.
        val row = Screen.show(activity).lines().indexOfFirst { it.trim() == "gone.txt" }
        val swipe = Screen.show(activity).lines().take(row).count { it.trim() == "[<Untitled>]" }
        Screen.click(activity, "<Untitled>", swipe)
        Screen.awaitWork(activity)
        Screen.until { !Screen.show(activity).contains("gone.txt") }
        assertFalse(Screen.show(activity).contains("gone.txt"))
        assertFalse(Files.get(activity).names().contains("gone.txt"))
    }

    @Test
    fun bottomBarTogglesAndTheHomepageLoadsThePage() {
        val activity = Screen.start()
        Screen.pick(activity, listOf(file(activity, "hello.txt")))
        val link = Activity.linkUri(activity).toString()
        Screen.click(activity, "c_2_q")
        assertTrue(Screen.show(activity).contains(link))
        Screen.click(activity, "c_2_q")
        assertFalse(Screen.show(activity).contains(link))

        Screen.click(activity, "c_2_g")
        assertTrue(Screen.show(activity), Screen.show(activity).contains("<$link>"))
        // The screen stays on while the page is shown and turns back off once it closes.
        assertTrue(activity.window.decorView.keepScreenOn)
        Screen.click(activity, "Close")
        assertFalse(Screen.show(activity).contains("[Close]"))
        val webView = Screen.find(activity.window.decorView) { it is WebView } as WebView
        // the web view's client serves the page of the pns link, and a file of its links, from the app's storage
        fun request(link: String) = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client is called directly with a bare GET for the main frame, as the web view would
        // ask.
        val page = String(shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request(link))!!.data.readBytes())
        assertTrue(page.contains(Utils.odin(activity).node().peerId().encoded()))
        // The first href in the page is the file's link, and its answer is the file with its type.
        val file = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request(Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]))!!
        assertEquals("text/plain", file.mimeType)
        assertEquals("hello.txt", String(file.data.readBytes()))
        // Only the log line shows that the download listener ran.
        shadowOf(webView).downloadListener.onDownloadStart("pns://x/1", "agent", "attachment", "text/plain", 4)
        assertTrue(ShadowLog.getLogsForTag("Activity").any { it.msg == "MimeType text/plain" })
        Screen.click(activity, "<Untitled>")
        assertFalse(Screen.show(activity).contains("<$link>"))
        assertFalse(activity.window.decorView.keepScreenOn)
    }

    @Test
    fun connectivitySetsTheStatus() {
        val activity = Screen.start()
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        // The registered callbacks are called by hand, and the idle lets the status show before it
        // is read.
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        Screen.idle()
        assertTrue(Screen.show(activity).contains("c_2_a"))
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        Screen.idle()
        assertTrue(Screen.show(activity).contains("c_2_b"))
    }
}
