/*
 * Stand-in for Jetpack Compose material3's pull to refresh (see README, "Stand-ins"), under the
 * generated names that the files use. The pull is a button above the content; while refreshing, a
 * progress bar shows.
 */
package G

import androidx.compose.runtime.Composer
import I.Node

/** PullToRefreshState. */
class e_2

/** PullToRefreshKt. */
object c_2 {
    /** PullToRefreshBox. */
    @JvmStatic
    fun d(
        isRefreshing: Boolean, onRefresh: Function0<Unit>, modifier: U.i_2?, state: e_2, contentAlignment: Any?,
        indicator: Any?, content: Any, composer: Composer, changed: Int, mask: Int
    ) {
        composer.startReplaceableGroup(Node.BOX)
        composer.push(Node(Node.COLUMN).also { it.modifier = modifier ?: U.i_2.a_5 })
        // A tap replaces the pull gesture and is blocked while refreshing.
        composer.emit(Node(Node.ROW).also { node ->
            node.onClick = onRefresh
            node.enabled = !isRefreshing
            node.text = if (isRefreshing) "Refreshing" else "Refresh"
        })
        composer.call(content, androidx.compose.foundation.layout.f_2.a)
        composer.endNode()
        composer.endReplaceableGroup()
    }
}
