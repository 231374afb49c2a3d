package threads.odin.ui

import android.widget.LinearLayout
import app.peer.tls.PnsConnector
import app.peer.tls.connect
import core.Utils
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.buildTlsCertificate
import lite.peer.parseMultiaddrUri
import lite.peer.uriToLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @Test
    fun startShowsTheFilesTheCountsAndThePicker() {
        val activity = Screen.start()
        val first = File(activity.cacheDir, "first.txt").apply { writeText("first file") }
        val second = File(activity.cacheDir, "second.txt").apply { writeText("second") }
        Screen.pick(activity, listOf(first, second))
        val screen = Screen.show(activity)
        assertTrue(screen, screen.contains("Odin"))
        // The sizes are the texts' lengths: "first file" is 10 bytes and "second" 6.
        assertTrue(screen.contains("first.txt\n") && screen.contains("10 text/plain"))
        assertTrue(screen.contains("second.txt\n") && screen.contains("6 text/plain"))
        // the files badge counts both, the peers badge none
        assertTrue(screen, Regex("\\[c_2_q]\\s+2\\s+\\[c_2_c]\\s+0").containsMatchIn(screen))
        assertTrue(screen.contains("[c_2_e]"))
        // the list's refresh runs for a second
        Screen.click(activity, "Refresh")
        assertTrue(Screen.show(activity).contains("[Refreshing]"))
        // Two seconds of idle time outlast the one-second refresh.
        Screen.idle(2)
        assertTrue(Screen.show(activity).contains("[Refresh]"))

        // after a restart the page is built again, and a peer that opens the share link reads it
        val restarted = Screen.start()
        Screen.awaitWork(restarted)
        val link = URI(Activity.linkUri(restarted).toString())
        // A peer with a fresh key dials the address in the link, and the link's number is the
        // block it asks for.
        val connection = connect(PnsConnector(buildTlsCertificate(KeyHolder.generate())), parseMultiaddrUri(link)!!)
        val page = connection.request(uriToLong(link)!!).data
        // Copies what is left in the buffer before reading it as text.
        assertTrue(String(ByteArray(page.remaining()).also { page.get(it) }).contains("second.txt"))
        connection.close()
    }

    @Test
    fun drawerListsTheConnectedPeersOnRefresh() {
        val activity = Screen.start()
        Screen.click(activity, "Menu")
        assertTrue(Screen.show(activity).contains("c_2_s"))
        assertFalse(Screen.show(activity).contains("PeerAddress("))

        val odin = Utils.odin(activity)
        val connection = connect(PnsConnector(buildTlsCertificate(KeyHolder.generate())),
            PeerAddress(odin.node().peerId(), InetAddress.getLoopbackAddress().address, odin.port()))
        // The request makes the app count this peer as connected; the drawer lists it only after a
        // Refresh.
        connection.request(0)
        Screen.click(activity, "Refresh")
        Screen.idle()
        assertEquals(1, Regex("PeerAddress\\(").findAll(Screen.show(activity)).count())
        assertTrue(Screen.show(activity).contains("[Refreshing]"))
        Screen.idle(2)
        assertTrue(Screen.show(activity).contains("[Refresh]"))
        connection.close()

        // a tap on the file list closes the drawer
        Screen.find(activity.window.decorView) { it is LinearLayout && it.hasOnClickListeners() }!!.performClick()
        Screen.idle()
        assertFalse(Screen.show(activity).contains("c_2_s"))
    }
}
