/*
 * Renders one row of a lazy list. The generic four-argument invoke unboxes its arguments and calls
 * the typed invoke. The typed invoke records in changed whether itemScope and index changed, and
 * skips when nothing did. Otherwise it casts peers[index] and emits Activity.ItemView inside a
 * replaceable group.
 */
package threads.odin.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart


import kotlin.jvm.internal.Lambda

import s.c_2

/**
 * Per-item content of the list: shows the item at the given index with [Activity.ItemView].
 */
class LazyItemContent2(
    private val peers: List<Any?>,
    private val activity: Activity
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    operator fun invoke(
        itemScope: c_2,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var changed = changed
        // The itemScope bits (mask 6) are filled in only when the caller left them at zero: 4
        // marks it changed and 2 marks it the same. The index bits (mask 48) work the same way
        // with 32 and 16.
        if ((changed and 6) == 0) {
            changed = changed or if ((composer.changed(itemScope))) 4 else 2
        }
        if ((changed and 48) == 0) {
            changed = changed or if ((composer.changed(index))) 32 else 16
        }
        // Skipping needs the masked bits to equal 146 = 2 + 16 + 128. With incoming 128 and both
        // changed() checks false, changed becomes 146 and the row is skipped while
        // composer.skipping. If only index changed, changed becomes 162, and 162 and 147 = 130, so
        // the row is redrawn.
        if ((changed and 147) ==
            146 && composer.skipping
        ) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // The item is cast to IncomingSession; an element of another type throws ClassCastException.
            val peer = peers[index] as app.peer.tls.IncomingSession
            composer.startReplaceableGroup(1414510618)
            activity.ItemView(peer,
                null,
                composer,
                0,
                2)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(
        itemScope: Any?,
        index: Any?,
        composer: Any?,
        changed: Any?
    ): Any {
        this.invoke(
            itemScope as c_2,
            (index as Number).toInt(),
            composer as Composer,
            (changed as Number).toInt()
        )
        return Unit
    }
}
