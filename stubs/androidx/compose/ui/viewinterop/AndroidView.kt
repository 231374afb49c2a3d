/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"): AndroidView, a view of its own in the screen. */
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composer

fun AndroidView(factory: (Context) -> View, modifier: U.i_2, update: (View) -> Unit, composer: Composer) {
    // Makes a new view on every composition, where Compose makes it once and reruns only update.
    val view = factory(composer.context)
    update(view)
    composer.emit(I.Node(I.Node.BOX).also { it.view = view; it.modifier = modifier })
}
