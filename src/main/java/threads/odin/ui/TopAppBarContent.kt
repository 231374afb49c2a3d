/*
 * Builds the app-bar actions: a share button, a MoreVert button that passes true to
 * Activity.setMenuOpen, and a DropdownMenu whose expanded flag comes from Activity.isMenuOpen and
 * whose items come from DropdownMenuContent. Sharing sends the holder's share URL through a
 * chooser and turns any failure into a short snackbar launched in the given scope. Each click and
 * dismiss handler is cached in its own replaceable group, so the three groups must keep their
 * order and keys on every pass for the cached values to line up.
 */
package threads.odin.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import core.MimeType
import model.UrlHolder
import resources.R

internal class TopAppBarContent(
    private val url: UrlHolder,
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val menuState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>
) : Function3<RowScope, Composer, Int, Unit> {

    /**
     * Any Throwable from reading the share URL, building the intents or starting the chooser ends
     * in the catch below rather than reaching the caller.
     */
    private fun shareText(
        url: UrlHolder,
        activity: Activity,
        scope: CoroutineScope,
        snackbarHostState: SnackbarHostState
    ) {
        try {
            val urlText = url.getShareUrl().toString()
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.subject))
                putExtra(Intent.EXTRA_TEXT, urlText)
                // ACTION_SEND targets are resolved by this type, so the chooser lists apps
                // registered for it.
                type = MimeType.textType().mimeType
                addFlags(FLAG_ACTIVITY_NEW_TASK)
                addFlags(FLAG_GRANT_READ_URI_PERMISSION)
            }

            // The chooser wraps the send intent, so the user picks a target each time instead of a
            // saved default app.
            val intent = Intent.createChooser(
                shareIntent,
                activity.getText(R.string.chooser_title)
            )
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)

            activity.startActivity(intent)

        } catch (e: Throwable) {
            scope.launch {
                SnackbarCoroutine(snackbarHostState, activity).invoke(scope)
            }
        }
    }

    private fun showMenu(it: MutableState<Boolean>) {
        Activity.setMenuOpen(it, true)
    }

    private fun hideMenu(it: MutableState<Boolean>) {
        Activity.setMenuOpen(it, false)
    }

    fun content(rowScope: RowScope, composer: Composer, changed: Int) {
        if (changed and 0x11 xor 0x10 == 0x0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -0x7c543d9c,
                    changed,
                    -0x1,
                    "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous> (Activity.kt:328)"
                )
            }
            composer.startReplaceableGroup(0x707e6ac6)
            // The share lambda is rebuilt when url, activity or scope is a different instance;
            // snackbarHostState is not checked and stays as first captured.
            val invalid = composer.changedInstance(url) or composer.changedInstance(activity) or composer.changedInstance(scope)
            var onShareClick = composer.rememberedValue()
            if (invalid || onShareClick === Composer.Empty) {
                onShareClick = {
                    shareText(url, activity, scope, snackbarHostState)
                }
                composer.updateRememberedValue(onShareClick)
            }
            composer.endReplaceableGroup()
            IconButton(onClick = onShareClick as () -> Unit, null, false, null, null, { Icon(Icons.Filled.Share, null) }, composer, 0x30000, 0x1e)
            val menuState = menuState
            composer.startReplaceableGroup(0x707f40f7)
            var onClick = composer.rememberedValue()
            // Built once with no input check, so it keeps the menuState from first composition;
            // hideMenu's handler below follows the same rule.
            if (onClick === Composer.Empty) {
                onClick = {
                    showMenu(menuState)
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            IconButton(onClick = onClick as () -> Unit, null, false, null, null, { Icon(Icons.Filled.MoreVert, null) }, composer, 0x30006, 0x1e)
            // Read on each run, so the menu is shown or hidden according to the state value at the
            // time of this pass.
            val expanded = Activity.isMenuOpen(menuState)
            composer.startReplaceableGroup(0x707f7b84)
            var onDismissRequest = composer.rememberedValue()
            if (onDismissRequest === Composer.Empty) {
                onDismissRequest = {
                    hideMenu(menuState)
                }
                composer.updateRememberedValue(onDismissRequest)
            }
            composer.endReplaceableGroup()
            // A new DropdownMenuContent is made each pass and handed to rememberComposableLambda,
            // which keeps one lambda object in this slot and updates it to the newest block, so
            // the menu items see the current states.
            DropdownMenu(expanded, onDismissRequest as () -> Unit, null, 0L, null, null, null, 0L, 0f, 0f, null, rememberComposableLambda(-0x64a0ba1, true, DropdownMenuContent(activity,scope,snackbarHostState,menuState,dialogState), composer, 54), composer, 48, 48, 0x7fc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override operator fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        content(p1, p2, p3)
    }


}
