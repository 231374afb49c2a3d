/*
 * Stand-in for Jetpack Compose UI's pointer input (see README, "Stand-ins"), under the generated
 * names that the files use: a tap is a click on the node's view.
 */
package n0

import androidx.compose.runtime.Composer
import U.Element
import U.i_2
import java.util.WeakHashMap
import kotlinx.coroutines.launch

/** PointerInputScope: what its gesture detector listens for. */
class H_2 {
    @Volatile
    var onTap: (() -> Unit)? = null
}

/** SuspendingPointerInputFilterKt. */
object Q_2 {
    private val scopes = WeakHashMap<Any, H_2>()

    /** pointerInput: [block] runs once for each remembered block, in the composition's scope. */
    @JvmStatic
    fun c(modifier: i_2, key: Any?, block: Function2<Any?, Any?, Any?>): i_2 {
        // Keyed by the block, not by key, unlike Compose, which restarts the block when the key
        // changes.
        val scope = scopes.getOrPut(block) {
            H_2().also { scope -> Composer.current!!.scope.launch { I.runSuspend(block, scope) } }
        }
        return modifier.then(Element { view -> view.setOnClickListener { scope.onTap?.invoke() } })
    }
}
