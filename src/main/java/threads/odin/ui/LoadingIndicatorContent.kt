/*
 * Provides floating-button content bound to a RefreshState that calls stop on it when pressed.
 * invoke forwards to content, which skips when the composer allows it, otherwise reads the theme
 * colors and draws a close-icon FloatingActionButton with 8 dp padding.
 */
package threads.odin.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import web.RefreshState

internal class LoadingIndicatorContent(
    private val state: RefreshState
) : Function2<Composer, Int, Unit> {

    private fun stopRefreshing(state: RefreshState) {
        state.stop()
    }

    fun content(composer: Composer, changed: Int) {
        // Example: changed 0x2 gives (0x2 and 0x3) xor 0x2 = 0, a skip when the composer is
        // skipping; changed 0x3 leaves 0x1 and isRefreshing is read again.
        if (changed and 0x3 xor 0x2 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(0x2fb3cd42, changed, -0x1, "threads.odin.ui.Activity.Homepage.<anonymous> (Activity.kt:956)")
            }
            // The button is only shown while a refresh is running
            if (state.isRefreshing) {
                val containerColor = MaterialTheme.colorScheme.primary
                val contentColor = MaterialTheme.colorScheme.surface
                val modifier = Modifier.padding(8.dp)
                composer.startReplaceableGroup(0x6b156258)
                // The cached click handler is rebuilt when composer.changed reports that state
                // differs from the value stored on the last pass, so a different RefreshState gets
                // a fresh lambda bound to it.
                val invalid = composer.changed(state)
                var onClick = composer.rememberedValue()
                if (invalid || onClick === Composer.Empty) {
                    onClick = {
                        stopRefreshing(state)
                    }
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                FloatingActionButton(onClick as () -> Unit, modifier, null, containerColor, contentColor, null, null, { Icon(Icons.Filled.Close, null) }, composer, 12582960, 100)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(p1: Composer, p2: Int) {
        content(p1, p2)
    }




}
