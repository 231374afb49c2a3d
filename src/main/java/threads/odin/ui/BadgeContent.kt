/*
 * Shows count.count from the given UrlHolder as one Text in a row slot; invoke forwards to
 * content, which either skips the group or draws the text between optional trace markers.
 */
package threads.odin.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import model.UrlHolder

internal class BadgeContent(
    private val count: UrlHolder
) : Function3<RowScope, Composer, Int, Unit> {


    fun content(rowScope: RowScope, composer: Composer, changed: Int) {
        // Example: changed 0x10 gives (0x10 and 0x11) xor 0x10 = 0, so a skipping composer jumps
        // over the text; changed 0x11 leaves 0x01 and the text is drawn again.
        if (changed and 0x11 xor 0x10 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-0x1a590569, changed, -0x1, "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Activity.kt:413)")
            }
            Text(text = count.count.toString())
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(
        p1: RowScope,
        p2: Composer,
        p3: Int
    ) {
        content(p1, p2, p3)
    }

}
