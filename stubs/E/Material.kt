/*
 * Stand-in for Jetpack Compose material3 (see README, "Stand-ins"), under the generated names that
 * the files use. Each component becomes a node: text a TextView, an icon an ImageView with its
 * description, a button a Button that shows its content's text and calls its handler.
 */
package E

import androidx.compose.runtime.Composer
import I.Node
import U.i_2
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** The theme's colours, as ARGB. */
class ColorScheme {
    /**
     * These colours are fixed; Compose's colorScheme reads the theme that encloses the call.
     */
    val primary = 0xFF3F51B5L
    val surface = 0xFFFFFFFFL

    /** onPrimary. */
    fun h() = 0xFFFFFFFFL

    /** onSurface. */
    fun t() = 0xFF212121L

    /** primary. */
    fun n() = primary

    /** surfaceVariant. */
    fun E() = 0xFFE0E0E0L

    /** error. */
    fun i() = 0xFFD32F2FL
}

/** The theme's text styles. */
class Typography {
    /** titleLarge. */
    fun j() = A0.I_2(22f)

    /** titleMedium. */
    fun m() = A0.I_2(16f)

    /** bodyMedium. */
    fun b() = A0.I_2(14f)
}

/** MaterialTheme. */
class S_2 {
    /** colorScheme. */
    fun a(composer: Composer, changed: Int) = colors

    /** typography. */
    fun c(composer: Composer, changed: Int) = Typography()

    companion object {
        @JvmField
        val a = S_2()
        const val b = 6
        val colors = ColorScheme()
    }
}

/** Runs [content] inside a clickable node that calls [onClick]. */
internal fun button(composer: Composer, onClick: () -> Unit, modifier: i_2?, enabled: Boolean, content: Any?, scope: Any?) {
    val node = Node(Node.ROW)
    node.onClick = onClick
    node.enabled = enabled
    node.modifier = modifier ?: i_2.a_5
    composer.emit(node, content, scope)
}

/** TextKt. */
object M0_2 {
    /** Text, with the defaults that [mask] names. */
    @JvmStatic
    fun b(
        text: String, modifier: i_2?, color: Long, fontSize: Long, fontStyle: Any?, fontWeight: Any?, fontFamily: Any?,
        letterSpacing: Long, textDecoration: Any?, textAlign: K0.i_2?, lineHeight: Long, overflow: Int, softWrap: Boolean,
        maxLines: Int, minLines: Int, onTextLayout: Any?, style: A0.I_2?, composer: Composer, changed: Int, changed1: Int, mask: Int
    ) {
        // Only colour, style size and alignment reach the view; the fontSize argument, weight,
        // maxLines and overflow are ignored, unlike Compose.
        val node = Node(Node.TEXT)
        node.text = text
        node.modifier = modifier ?: i_2.a_5
        if (mask and 4 == 0) node.textColor = color
        if (style != null) node.textSize = style.fontSize
        if (textAlign != null) node.gravity = textAlign.gravity
        composer.emit(node)
    }
}

/** IconKt. */
object P_2 {
    /** Icon(ImageVector). */
    @JvmStatic
    fun b(icon: ImageVector, description: String?, modifier: i_2?, tint: Long, composer: Composer, changed: Int, mask: Int) =
        emit(icon.name, description, null, modifier, composer)

    /** Icon(Painter). */
    @JvmStatic
    fun a(painter: Drawable, description: String?, modifier: i_2?, tint: Long, composer: Composer, changed: Int, mask: Int) =
        emit(null, description, painter, modifier, composer)

    internal fun emit(name: String?, description: String?, drawable: Drawable?, modifier: i_2?, composer: Composer) {
        val node = Node(Node.ICON)
        // Without a description the icon's name is used, where Compose leaves it unlabelled; tint
        // is ignored.
        node.description = description ?: name
        node.drawable = drawable
        node.modifier = modifier ?: i_2.a_5
        composer.emit(node)
    }
}

/** InteractiveComponentSizeKt: minimumInteractiveComponentSize, which a view has by itself. */
object Q_2 {
    /**
     * Returns the modifier unchanged; Compose enforces a 48dp minimum touch size.
     */
    @JvmStatic
    fun b(modifier: i_2): i_2 = modifier
}

/** IconButtonKt. */
object O_2 {
    @JvmStatic
    fun a(
        onClick: Function0<Unit>, modifier: i_2?, enabled: Boolean, colors: Any?, interactionSource: Any?, content: Any,
        composer: Composer, changed: Int, mask: Int
    ) = button(composer, onClick, modifier, mask and 4 != 0 || enabled, content, null)
}

/** ButtonKt: TextButton. */
object m_2 {
    @JvmStatic
    fun a(
        onClick: Function0<Unit>, modifier: i_2?, enabled: Boolean, shape: Any?, colors: Any?, elevation: Any?, border: Any?,
        contentPadding: Any?, interactionSource: Any?, content: Any, composer: Composer, changed: Int, mask: Int
    ) = button(composer, onClick, modifier, mask and 4 != 0 || enabled, content, r.F_2.a)
}

/** FloatingActionButtonKt. */
object L_2 {
    @JvmStatic
    fun a(
        onClick: Function0<Unit>, modifier: i_2?, shape: Any?, containerColor: Long, contentColor: Long, elevation: Any?,
        interactionSource: Any?, content: Any, composer: Composer, changed: Int, mask: Int
    ) = button(composer, onClick, modifier, true, content, null)
}

/** FloatingActionButtonDefaults. */
class g_2 {
    /** containerColor. */
    fun a(composer: Composer, changed: Int) = S_2.colors.primary

    companion object {
        @JvmField
        val a = g_2()
        const val d = 6
    }
}

/** FloatingActionButtonElevation's defaults. */
class I_2 {
    companion object {
        @JvmField
        val a = I_2()

        /** elevation, with the defaults that [mask] names. */
        @JvmStatic
        fun b(defaults: I_2, a: Float, b: Float, c: Float, d: Float, mask: Int, marker: Any?): Any = defaults
    }
}

/** BottomAppBar: a row of the actions, then the floating button. */
object c_2 {
    @JvmStatic
    fun a(
        actions: Any, modifier: i_2?, floatingActionButton: Any?, containerColor: Long, contentColor: Long,
        tonalElevation: Float, contentPadding: Any?, windowInsets: Any?, composer: Composer, changed: Int, mask: Int
    ) {
        composer.startReplaceableGroup(Node.ROW)
        composer.push(Node(Node.ROW).also { it.modifier = modifier ?: i_2.a_5 })
        composer.call(actions, r.F_2.a)
        composer.call(floatingActionButton)
        composer.endNode()
        composer.endReplaceableGroup()
    }
}

/** BadgeKt. */
object f_2 {
    /** Badge: a row of its content. */
    @JvmStatic
    fun a(modifier: i_2?, containerColor: Long, contentColor: Long, content: Any?, composer: Composer, changed: Int, mask: Int) =
        composer.emit(Node(Node.ROW).also { it.modifier = modifier ?: i_2.a_5 }, content, r.F_2.a)

    /** BadgedBox: the content, then its badge. */
    @JvmStatic
    fun b(badge: Any, modifier: i_2?, content: Any, composer: Composer, changed: Int, mask: Int) {
        composer.startReplaceableGroup(Node.BOX)
        composer.push(Node(Node.ROW).also { it.modifier = modifier ?: i_2.a_5 })
        composer.call(content, androidx.compose.foundation.layout.f_2.a)
        composer.call(badge, androidx.compose.foundation.layout.f_2.a)
        composer.endNode()
        composer.endReplaceableGroup()
    }
}

/** CardKt: Card, a column of its content. */
object q_2 {
    @JvmStatic
    fun a(
        modifier: i_2?, shape: Any?, colors: Any?, elevation: Any?, border: Any?, content: Any, composer: Composer,
        changed: Int, mask: Int
    ) = composer.emit(Node(Node.COLUMN).also { it.modifier = modifier ?: i_2.a_5 }, content, r.g_2.a)
}

/** CardDefaults. */
class o_2 {
    /** cardElevation. */
    fun b(a: Float, b: Float, c: Float, d: Float, e: Float, f: Float, composer: Composer, changed: Int, mask: Int): Any = a

    companion object {
        @JvmField
        val a = o_2()
        const val b = 6
    }
}

/** SnackbarDuration. */
enum class SnackbarDuration(val millis: Long) {
    Short(4000L), Indefinite(Long.MAX_VALUE)
}

/** SnackbarHostState: the snackbar shown now, until its time is up or it is dismissed. */
class D0_2 {
    /** A snackbar's message and whether it has a dismiss button. */
    class Shown(val message: String, val withDismissAction: Boolean) {
        internal val done = CompletableDeferred<Unit>()

        fun dismiss() {
            done.complete(Unit)
        }
    }

    private val current = I.StateValue<Shown?>(null)

    val currentSnackbarData: Shown? get() = current.value

    /**
     * Returns nothing, where Compose returns whether the snackbar was dismissed or its action
     * performed.
     */
    suspend fun showSnackbar(
        message: String, withDismissAction: Boolean = false,
        duration: SnackbarDuration = SnackbarDuration.Short
    ) {
        val shown = Shown(message, withDismissAction)
        // Shows the new snackbar at once, replacing any current one; Compose queues the call until
        // the current snackbar ends.
        current.value = shown
        try {
            withTimeoutOrNull(duration.millis) { shown.done.await() }
        } finally {
            if (current.value === shown) current.value = null
        }
    }
}

/** SnackbarHostKt: SnackbarHost, the message and its dismiss button. */
object C0_2 {
    @JvmStatic
    fun b(state: D0_2, modifier: i_2?, snackbar: Any?, composer: Composer, changed: Int, mask: Int) {
        val shown = state.currentSnackbarData ?: return
        composer.startReplaceableGroup(Node.COLUMN)
        composer.push(Node(Node.COLUMN).also { it.modifier = modifier ?: i_2.a_5 })
        composer.emit(Node(Node.TEXT).also { it.text = shown.message })
        if (shown.withDismissAction) {
            P_2.emit("Close", null, null, null, composer)
            composer.node.children.last().onClick = shown::dismiss
        }
        composer.endNode()
        composer.endReplaceableGroup()
    }
}
