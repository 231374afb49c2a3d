/*
 * Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"), under the generated names that
 * the files use. It composes for real: content runs, remembered values are kept per group, state
 * writes recompose, effects run; each emitted node becomes a plain Android view (see Node).
 */
package I

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.Composer
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A remembered value that is told when it leaves the composition (RememberObserver.onForgotten). */
fun interface Forgettable {
    fun forget()
}

/** Runs a compiled suspend lambda (`Function2<scope, Continuation, Any?>`) on the given receiver. */
suspend fun runSuspend(block: Function2<Any?, Any?, Any?>, receiver: Any?) {
    suspendCoroutineUninterceptedOrReturn<Any?> { continuation -> block.invoke(receiver, continuation) }
}


/** Hosts a composition in an Activity: composes, shows the nodes as views, recomposes on state writes. */
class Host(private val activity: android.app.Activity, private val content: Function2<Any?, Any?, Any?>) {
    val composer = Composer(activity)
    private val handler = Handler(Looper.getMainLooper())
    private var pending = false
    private var disposed = false

    init {
        hosts.add(this)
        recompose()
    }

    fun invalidate() {
        if (!pending && !disposed) {
            pending = true
            handler.post { pending = false; if (!disposed) recompose() }
        }
    }

    private fun recompose() {
        val root = composer.compose(content)
        activity.setContentView(root.build(activity))
    }

    fun dispose() {
        disposed = true
        hosts.remove(this)
        composer.dispose()
    }

    companion object {
        private val hosts = LinkedHashSet<Host>()

        /** A state was written: every live screen composes again. */
        fun invalidateAll() = hosts.toList().forEach { it.invalidate() }
    }
}

/** A node of the screen, shown as a plain Android view. */
class Node(val kind: Int) {
    val children = ArrayList<Node>()
    var policy: r0.E_2? = null
    var modifier: U.i_2 = U.i_2.a_5
    var text: CharSequence? = null
    var textColor: Long = 0L
    var textSize: Float = 0f
    var gravity: Int = 0
    var description: String? = null
    var drawable: Drawable? = null
    var onClick: (() -> Unit)? = null
    var enabled = true
    var view: View? = null

    /** Text of this node and the nodes below it: what a button shows. */
    fun label(): String = listOfNotNull(text?.toString() ?: description).plus(children.map { it.label() })
        .filter { it.isNotEmpty() }.joinToString(" ")

    fun build(context: Context): View {
        val built: View = view?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: when {
            onClick != null -> Button(context).apply {
                text = label()
                isEnabled = enabled
                setOnClickListener { onClick?.invoke() }
            }
            kind == TEXT -> TextView(context).apply {
                text = this@Node.text
                if (textColor != 0L) setTextColor(textColor.toInt())
                if (textSize > 0f) textSize = this@Node.textSize
                if (this@Node.gravity != 0) gravity = this@Node.gravity
            }
            kind == ICON -> ImageView(context).apply {
                contentDescription = description
                setImageDrawable(drawable)
            }
            (policy?.orientation ?: kind) == BOX -> FrameLayout(context).also { add(it, context) }
            else -> LinearLayout(context).also {
                it.orientation = if ((policy?.orientation ?: kind) == ROW) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                add(it, context)
            }
        }
        modifier.applyTo(built)
        return built
    }

    private fun add(group: ViewGroup, context: Context) = children.forEach { group.addView(it.build(context)) }

    companion object {
        const val COLUMN = 1
        const val ROW = 2
        const val BOX = 3
        const val TEXT = 4
        const val ICON = 5
    }
}

/** CompositionLocalMap. */
object y_2

/** State. */
interface y1_2<T> {
    val value: T
}

/** MutableState: a write of another value composes the screen again. */
interface q0_2<T> : y1_2<T> {
    override var value: T
}

/** The state that mutableStateOf makes. */
class StateValue<T>(initial: T) : q0_2<T> {
    override var value: T = initial
        set(value) {
            // Any change recomposes every live host, read or not; Compose recomposes only the
            // scopes that read it.
            if (field != value) {
                field = value
                Host.invalidateAll()
            }
        }
}

/** ComposablesKt. */
object j_2 {
    /** currentCompositeKeyHash. */
    @JvmStatic
    fun a(composer: Composer, changed: Int): Int = System.identityHashCode(composer.node)

    /** invalidApplier. */
    @JvmStatic
    fun c(): Nothing = throw IllegalStateException("Invalid applier")
}

/** Updater. */
object D1_2 {
    @JvmStatic
    fun a(composer: Composer): Composer = composer.updater()

    /** set: runs [block] on the node with [value]. */
    @JvmStatic
    fun b(updater: Composer, value: Any?, block: Function2<*, *, *>) = updater.apply(value, block)
}

/** EffectsKt. */
object P_2 {
    /** LaunchedEffect: runs [block] while this place of the composition holds [key]. */
    @JvmStatic
    fun e(key: Any?, block: Function2<Any?, Any?, Any?>, composer: Composer, changed: Int) {
        val keyChanged = composer.changed(key)
        val running = composer.rememberedValue()
        if (keyChanged || running === Composer.Empty) {
            val job: Job = composer.scope.launch { runSuspend(block, this) }
            composer.updateRememberedValue(Forgettable { job.cancel() })
        }
    }
}
