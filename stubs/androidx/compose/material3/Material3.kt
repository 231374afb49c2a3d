/*
 * Stand-in for Jetpack Compose material3 (see README, "Stand-ins"): the real names that the files
 * and the Activity call, on the generated-name stand-ins in package E. Dialogs, menus and the
 * drawer are shown in place, a swipe-to-dismiss box as its content with a button that dismisses it.
 */
package androidx.compose.material3

import I.Node
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

typealias SnackbarHostState = E.D0_2
typealias SnackbarDuration = E.SnackbarDuration

object MaterialTheme {
    val colorScheme: E.ColorScheme get() = E.S_2.colors
}

private fun composer(): Composer = checkNotNull(Composer.current) { "No composition" }

fun Text(text: String) = E.M0_2.b(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer(), 0, 0, 0x1FFFE)

fun Icon(imageVector: ImageVector, contentDescription: String?) = E.P_2.b(imageVector, contentDescription, null, 0L, composer(), 0, 12)

fun IconButton(
    onClick: () -> Unit, modifier: U.i_2?, enabled: Boolean, colors: Any?, interactionSource: Any?, content: Any,
    composer: Composer, changed: Int, mask: Int
) = E.O_2.a(onClick, modifier, enabled, colors, interactionSource, content, composer, changed, mask)

fun FloatingActionButton(
    onClick: () -> Unit, modifier: U.i_2?, shape: Any?, containerColor: Long, contentColor: Long, elevation: Any?,
    interactionSource: Any?, content: Any, composer: Composer, changed: Int, mask: Int
) = E.L_2.a(onClick, modifier, shape, containerColor, contentColor, elevation, interactionSource, content, composer, changed, mask)

/** DropdownMenu: its items as a column, while it is expanded. */
fun DropdownMenu(
    expanded: Boolean, onDismissRequest: () -> Unit, modifier: U.i_2?, offset: Long, scrollState: Any?, properties: Any?,
    shape: Any?, containerColor: Long, tonalElevation: Float, shadowElevation: Float, border: Any?, content: Any,
    composer: Composer, changed: Int, changed1: Int, mask: Int
) {
    // onDismissRequest is never called, so a tap outside does not close the menu, unlike Compose's
    // popup, which asks to be dismissed.
    if (expanded) composer.emit(Node(Node.COLUMN), content, r.g_2.a)
}

fun DropdownMenuItem(
    text: Any, onClick: () -> Unit, modifier: U.i_2?, leadingIcon: Any?, trailingIcon: Any?, enabled: Boolean,
    colors: Any?, contentPadding: Any?, interactionSource: Any?, composer: Composer, changed: Int, mask: Int
) = E.button(composer, onClick, modifier, mask and 32 != 0 || enabled, text, null)

/** Scaffold: the top bar, the snackbars, the content, then the bottom bar. */
fun Scaffold(topBar: Any?, bottomBar: Any?, snackbarHost: Any?, content: Any, composer: Composer) {
    composer.startReplaceableGroup(Node.COLUMN)
    composer.call(topBar)
    composer.call(snackbarHost)
    // Content always gets zero padding, since the bars sit beside it in the column rather than
    // over it as in Compose.
    composer.call(content, r.w_2(0f, 0f, 0f, 0f))
    composer.call(bottomBar)
    composer.endReplaceableGroup()
}

/** TopAppBar: a row of the navigation icon, the title and the actions. */
fun TopAppBar(title: Any, navigationIcon: Any?, actions: Any?, composer: Composer) {
    composer.startReplaceableGroup(Node.ROW)
    composer.push(Node(Node.ROW))
    composer.call(navigationIcon)
    composer.call(title)
    composer.call(actions, r.F_2.a)
    composer.endNode()
    composer.endReplaceableGroup()
}

/** ModalNavigationDrawer: the drawer's content above the screen's while it is open. */
fun ModalNavigationDrawer(open: Boolean, drawerContent: Any, content: Any, composer: Composer) {
    composer.startReplaceableGroup(Node.COLUMN)
    if (open) composer.emit(Node(Node.COLUMN), drawerContent, r.g_2.a)
    composer.call(content)
    composer.endReplaceableGroup()
}

/** Dialog: its content as a column in place. */
fun Dialog(onDismissRequest: () -> Unit, content: Any, composer: Composer) =
    composer.emit(Node(Node.COLUMN), content, r.g_2.a)

/** SwipeToDismissBox: the content, and the background as the button that dismisses it. */
fun SwipeToDismissBox(onDismiss: () -> Unit, backgroundContent: Any, content: Any, composer: Composer) {
    composer.startReplaceableGroup(Node.ROW)
    composer.push(Node(Node.ROW))
    composer.call(content, r.F_2.a)
    E.button(composer, onDismiss, null, true, backgroundContent, r.F_2.a)
    composer.endNode()
    composer.endReplaceableGroup()
}
