/*
 * When the disposable effect leaves composition, dispose sets keepScreenOn to false on the held
 * view.
 */
package threads.odin.ui

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class ScreenKeepOnDisposer(
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }

}
