/*
 * Draws the menu IconButton whose click passes true to Activity.setNavigationOpen for the held
 * MutableState; invoke forwards to content, which either skips or builds and caches the click
 * handler before drawing the button.
 */
package threads.odin.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class MenuToggleContent(
    private val menuState: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {


    /**
     * Only ever passes true, so pressing the button again does not reverse it.
     */
    private fun toggleMenu(it: MutableState<Boolean>) {
        Activity.setNavigationOpen(it, true)
    }

    fun content(composer: Composer, changed: Int) {
        if (changed and 0x3 xor 0x2 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(0x79ced5fb, changed, -0x1, "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous> (Activity.kt:320)")
            }
            val it = menuState
            composer.startReplaceableGroup(0x707e3723)
            var onClick = composer.rememberedValue()
            // The handler is built once per slot with no input check, so it keeps the menuState
            // captured on first composition even if a different instance is passed later.
            if (onClick === Composer.Empty) {
                onClick = {
                    toggleMenu(it)
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            IconButton(onClick = onClick as () -> Unit, null, false, null, null, { Icon(Icons.Filled.Menu, null) }, composer, 0x30006, 0x1e)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(
        p1: Composer,
        p2: Int
    ) {
        content(p1, p2)
    }


}
