/*
 * Passes action to C0_2.b, with 0x06 and 0x06 as the trailing ints. The body is skipped only when
 * changed masked with 0x3 equals 0x2 and the composer is skipping. Trace markers wrap the call
 * only while tracing is on.
 */
package threads.odin.ui

import E.C0_2
import E.D0_2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class MainViewTopBarContent(private val action: D0_2) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x3) != 0x2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1081516685,
                    changed,
                    -1,
                    "threads.odin.ui.Activity.MainView.<anonymous> (Activity.kt:310)"
                )
            }
            C0_2.b(this.action, null, null, composer, 0x06, 0x06)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
