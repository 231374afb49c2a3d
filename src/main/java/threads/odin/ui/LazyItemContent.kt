/*
 * Renders one row of a lazy list: for each index it looks up the PeerAddress in items and draws it
 * with activity.PeerItem, after merging its own change checks for the item scope and the index
 * into changed.
 */
package threads.odin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import lite.peer.PeerAddress

internal class LazyItemContent(
        private val items: List<PeerAddress>,
        private val activity: Activity
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    fun itemContent(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var changed = changed
        if (changed and 6 == 0) {
            changed =
                changed or if (composer.changed(itemScope)) 4 else 2
        }
        if (changed and 0x30 == 0x0) {
            changed = changed or if (composer.changed(index)) 0x20 else 0x10
        }
        // Example: caller flags 0x80 with unchanged scope and index become 0x92, xor 0x92 gives 0
        // and a skipping composer skips; caller flags 0 become 0x12, leaving 0x80, so the row is
        // drawn.
        if (changed and 0x93 xor 0x92 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-0x25b7f321, changed, -0x1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // An index outside 0 until items.size throws IndexOutOfBoundsException here.
            val item: PeerAddress? = items.get(index)
            composer.startReplaceableGroup(-0x547ed0e3)
            activity.PeerItem(item, null, composer, 0, 0x2)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        itemContent(p1, p2, p3, p4)
    }

}
