/*
 * Draws the title string from the activity's resources as one Text, with invoke forwarding to
 * content.
 */
package threads.odin.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import resources.R

internal class TitleTextContent(
    private val activity: Activity
) : Function2<Composer, Int, Unit> {


    fun content(composer: Composer, changed: Int) {
        // Example: changed 0x2 gives 0 after masking with 0x3 and xor 0x2, so a skipping composer
        // reuses the drawn title; 0x3 leaves 0x1 and getString runs again.
        if (changed and 0x3 xor 0x2 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -0x1ba06f87,
                    changed,
                    -0x1,
                    "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous> (Activity.kt:315)",
                )
            }
            Text(text = activity.getString(R.string.title))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

    }

    override operator fun invoke(p1: Composer, p2: Int) {
        content(p1, p2)
    }

}
