package threads.odin.ui

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/** Drives the Activity as its user does: reads what it shows, clicks it, picks files. */
object Screen {
    /**
     * Gives a resumed Activity whose app singletons are built anew.
     */
    fun start(): Activity {
        // Each test has an application of its own: the app's singletons start anew with it.
        listOf(core.Odin::class.java to "instance", threads.odin.data.Files::class.java to "instance",
            androidx.work.impl.WorkManagerImpl::class.java to "sDefaultInstance",
            androidx.work.impl.WorkManagerImpl::class.java to "sDelegatedInstance"
        ).forEach { (type, name) ->
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as? AutoCloseable)?.close()
            // Closing before clearing lets the old instance let go of what it holds, and a null
            // field makes the next call build a new one.
            field.set(null, null)
        }
        // setup takes the activity to resumed, and the idle then runs what start-up posted.
        return Robolectric.buildActivity(Activity::class.java).setup().get().also { idle() }
    }

    fun idle(seconds: Long = 0) = ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS).also {
        // The second pass runs what became due during the first, with the clock left where it is.
        ShadowLooper.idleMainLooper()
    }

    /** What the screen shows, one view a line: texts, [buttons], (icons), <web views>. */
    fun show(activity: Activity): String = StringBuilder().also { lines(activity.window.decorView, 0, it) }.toString()

    private fun lines(view: View, depth: Int, out: StringBuilder) {
        // Button is tested before TextView because a Button is a TextView.
        val line = when (view) {
            is WebView -> "<" + shadowOf(view).lastLoadedUrl + ">"
            is Button -> "[" + view.text + "]"
            is TextView -> view.text.toString()
            is ImageView -> "(" + view.contentDescription + ")"
            else -> null
        }
        // Views without a line still pass their depth on, so their children stay indented under
        // them.
        if (line != null) out.append("  ".repeat(depth)).append(line).append('\n')
        // A WebView is a ViewGroup, but its inner views are never shown.
        if (view is ViewGroup && view !is WebView) (0 until view.childCount).forEach { lines(view.getChildAt(it), depth + 1, out) }
    }

    /** The first view under [view], itself included, that [match] takes. */
    fun find(view: View, match: (View) -> Boolean): View? = view.takeIf(match)
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) } }

    /**
     * Every Button under the view in tree order; a Button's own children are not searched.
     */
    fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(activity: Activity, label: String, index: Int = 0) {
        // The index counts the buttons with this label in tree order; a label that is not shown
        // throws.
        buttons(activity.window.decorView).filter { it.text == label }[index].performClick()
        idle()
    }

    /** Picks [files] through the floating button's picker. */
    fun pick(activity: Activity, files: List<File>) {
        click(activity, "c_2_e")
        val request = shadowOf(activity).nextStartedActivityForResult
        val uris = files.map { Uri.fromFile(it) }
        // An empty list throws here, because the clip needs a first item.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().apply { clipData = clip })
        awaitWork(activity)
        // The names show only once the list has followed the finished work.
        until { files.all { show(activity).contains(it.name) } }
    }

    /** Lets the screen follow the finished jobs, for up to five seconds, until [done]. */
    fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        // After five seconds it returns even if not done, so callers assert afterwards.
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    /** Runs the app's jobs until none is left. */
    fun awaitWork(activity: Activity) {
        val open = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
        val deadline = System.currentTimeMillis() + 20_000
        do {
            idle()
            Thread.sleep(50)
        } while (WorkManager.getInstance(activity).getWorkInfos(open).get().isNotEmpty() && System.currentTimeMillis() < deadline)
        // A last pause and idle let the screen take in what the final job did.
        Thread.sleep(100)
        idle()
        assertTrue(WorkManager.getInstance(activity).getWorkInfos(open).get().isEmpty())
    }
}
