/*
 * Fills an open dropdown with two items, Browser and Verification, and both handlers end by
 * passing false to Activity.setMenuOpen for the shared menu state. Browser starts an ACTION_VIEW
 * intent for Activity.linkUri and, on any failure, launches an indefinite snackbar in the given
 * scope; Verification first passes true to Activity.setDialogOpen. Both click handlers are cached
 * in composer slots so recomposition reuses them, which needs the two replaceable groups to run in
 * the same order on every pass.
 */
package threads.odin.ui

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DropdownMenuContent(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val menuState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {

    private fun openLink(
        activity: Activity,
        scope: CoroutineScope,
        snackbarHostState: SnackbarHostState,
        it:  MutableState<Boolean>
    ) {
        // Any Throwable from building or starting the intent, such as no app being able to view
        // the link, is turned into the snackbar instead of escaping the click.
        try {
            val intent = Intent(Intent.ACTION_VIEW)

            intent.data = Activity.linkUri(activity)
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)

        } catch (throwable: Throwable) {
            scope.launch {
                LongSnackbarCoroutine(snackbarHostState, activity).invoke(scope)
            }
        } finally {
            // Runs whether or not the launch succeeded, so the menu state gets false in both
            // cases.
            Activity.setMenuOpen(it, false)
        }
    }

    private fun openDialog(dialogState: MutableState<Boolean>, menuState: MutableState<Boolean>) {
        Activity.setDialogOpen(dialogState, true)
        Activity.setMenuOpen(menuState, false)
    }

    fun content(columnScope: ColumnScope, composer: Composer, changed: Int) {
        if (changed and 0x11 xor 0x10 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -0x64a0ba1,
                    changed,
                    -0x1,
                    "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:371)"
                )
            }

            val it = menuState
            composer.startReplaceableGroup(0x5a3fa7ad)
            // Only a new activity or scope instance rebuilds the cached lambda; snackbarHostState
            // and the menu state stay as captured when it was last built.
            val invalid = composer.changedInstance(activity) or composer.changedInstance(scope)
            var onClick =  composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    openLink(activity, scope, snackbarHostState, it)
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            DropdownMenuItem({ Text(text = "Browser") }, onClick as () -> Unit, null, null, null, false, null, null, null, composer, 0x6, 0x1fc)
            val dialogStater = dialogState
            val menuState = menuState
            composer.startReplaceableGroup(0x5a404aa2)
            var onDialogClick = composer.rememberedValue()
            // No inputs are checked here, so this handler is built once and keeps the dialog and
            // menu states from its first composition.
            if (onDialogClick === Composer.Empty) {
                onDialogClick = {
                   openDialog(dialogStater, menuState)
                }
                composer.updateRememberedValue(onDialogClick)
            }
            composer.endReplaceableGroup()
            DropdownMenuItem({ Text(text = "Verification") }, onDialogClick as () -> Unit, null, null, null, false, null, null, null, composer, 0x36, 0x1fc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        content(p1, p2, p3)
    }


}
