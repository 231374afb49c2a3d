package threads.odin.ui

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start: launches the Activity, picks the files named in the system property `files`
 * (comma-separated paths), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = Screen.start()
        // Blank entries are dropped, so an empty or missing property picks nothing; paths are made
        // absolute before they become file URIs.
        val files = System.getProperty("files", "").split(',').filter { it.isNotBlank() }.map { File(it).absoluteFile }
        if (files.isNotEmpty()) Screen.pick(activity, files)
        println(Screen.show(activity))
    }
}
