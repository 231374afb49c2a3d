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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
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

/** Composer, also `androidx.compose.runtime.Composer`. */
open class m_2 internal constructor(val context: Context) {
    private class Group(val id: String) {
        val counts = HashMap<Int, Int>()
        var slot = 0
    }

    private val slots = HashMap<String, Any?>()
    private val visited = HashSet<String>()
    private val groups = ArrayList<Group>()
    private val nodes = ArrayList<Node>()
    private var lastSlot: String? = null

    /** The scope that effects and the screen's coroutines run in, on the main thread. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Composes [content] from the root; returns the root node. */
    internal fun compose(content: Function2<Any?, Any?, Any?>): Node {
        visited.clear()
        groups.clear()
        groups.add(Group(""))
        val root = Node(Node.COLUMN)
        nodes.clear()
        nodes.add(root)
        val previous = current
        current = this
        try {
            content.invoke(this, 0)
        } finally {
            current = previous
        }
        slots.keys.filter { it !in visited }.forEach { (slots.remove(it) as? Forgettable)?.forget() }
        return root
    }

    internal fun dispose() {
        slots.values.forEach { (it as? Forgettable)?.forget() }
        slots.clear()
        scope.cancel()
    }

    private fun nextSlot(): String {
        val group = groups.last()
        return (group.id + "@" + group.slot++).also { visited.add(it); lastSlot = it }
    }

    /** startReplaceableGroup. */
    fun Q(key: Int) {
        val parent = groups.last()
        val n = parent.counts.merge(key, 1, Int::plus)
        groups.add(Group(parent.id + "/" + key + ":" + n))
    }

    /** endReplaceableGroup. */
    fun A() {
        groups.removeAt(groups.size - 1)
    }

    /** rememberedValue. */
    open fun i(): Any? {
        val id = nextSlot()
        return if (slots.containsKey(id)) slots[id] else Empty
    }

    /** updateRememberedValue. */
    open fun C(value: Any?) = put(lastSlot!!, value)

    /** A value that another replaces has left the composition. */
    private fun put(id: String, value: Any?) {
        val old = slots.put(id, value)
        if (old !== value) (old as? Forgettable)?.forget()
    }

    /** changed, by equality. */
    fun P(value: Any?): Boolean {
        val id = nextSlot()
        val changed = !slots.containsKey(id) || slots[id] != value
        put(id, value)
        return changed
    }

    /** changedInstance, by identity. */
    fun n(value: Any?): Boolean {
        val id = nextSlot()
        val changed = !slots.containsKey(id) || slots[id] !== value
        put(id, value)
        return changed
    }

    /** changed(Int). */
    fun k(value: Int): Boolean = P(value)

    val skipping: Boolean get() = E()

    fun skipToGroupEnd() = e()

    fun startReplaceableGroup(key: Int) = Q(key)

    fun endReplaceableGroup() = A()

    fun rememberedValue(): Any? = i()

    fun updateRememberedValue(value: Any?) = C(value)

    fun changedInstance(value: Any?): Boolean = n(value)

    fun changed(value: Any?): Boolean = P(value)

    fun changed(value: Int): Boolean = k(value)

    /** skipping: every composition runs in full. */
    fun E(): Boolean = false

    /** skipToGroupEnd: nothing to skip, since [E] never allows it. */
    fun e() {}

    /** currentCompositionLocalMap. */
    fun t(): y_2 = y_2

    /** applier. */
    fun N(): Any = nodes.first()

    /** startReusableNode. */
    fun D() {}

    /** inserting: nodes are made anew on each composition. */
    open fun r(): Boolean = true

    /** createNode: the node that [factory] makes becomes the current node. */
    fun B(factory: Function0<*>) {
        push(factory.invoke() as Node)
    }

    /** useNode. */
    fun v() {}

    /** endNode. */
    fun K() {
        nodes.removeAt(nodes.size - 1)
    }

    /** apply: runs [block] on the current node with [value]. */
    open fun h(value: Any?, block: Function2<*, *, *>) {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<Any?, Any?, Any?>).invoke(nodes.last(), value)
    }

    /** The node that is being filled. */
    val node: Node get() = nodes.last()

    /** Adds [node] to the current node and makes it current. */
    fun push(node: Node) {
        nodes.last().children.add(node)
        nodes.add(node)
    }

    /** Adds [node] as a child and fills it with [content], in a group of its own. */
    fun emit(node: Node, content: Any? = null, scope: Any? = null, key: Int = node.kind) {
        Q(key)
        push(node)
        call(content, scope)
        K()
        A()
    }

    /** Runs a content lambda in its compiled form, with or without a receiver scope. */
    @Suppress("UNCHECKED_CAST")
    fun call(content: Any?, scope: Any? = null) {
        when (content) {
            null -> {}
            is Q.b_2 -> content.run(scope, this)
            is Function3<*, *, *, *> -> (content as Function3<Any?, Any?, Any?, Any?>).invoke(scope, this, 0)
            is Function2<*, *, *> -> (content as Function2<Any?, Any?, Any?>).invoke(this, 0)
            is Function0<*> -> content.invoke()
        }
    }

    companion object a {
        /** Composer.Empty: what a slot that holds nothing yet gives. */
        @JvmField
        val Empty: Any = object {
            override fun toString() = "Empty"
        }

        /** The composer of the composition that runs on this thread. */
        @JvmStatic
        var current: m_2? = null

        fun a(): Any = Empty
    }

    /** Updater: the composer seen from the node that it fills. */
    private class Updater(private val composer: m_2) : m_2(composer.context) {
        override fun r() = true
        override fun i(): Any? = Empty
        override fun C(value: Any?) {}
        override fun h(value: Any?, block: Function2<*, *, *>) = composer.h(value, block)
    }

    internal fun updater(): m_2 = Updater(this)
}

/** Hosts a composition in an Activity: composes, shows the nodes as views, recomposes on state writes. */
class Host(private val activity: android.app.Activity, private val content: Function2<Any?, Any?, Any?>) {
    val composer = m_2(activity)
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
    fun a(composer: m_2, changed: Int): Int = System.identityHashCode(composer.node)

    /** invalidApplier. */
    @JvmStatic
    fun c(): Nothing = throw IllegalStateException("Invalid applier")
}

/** Updater. */
object D1_2 {
    @JvmStatic
    fun a(composer: m_2): m_2 = composer.updater()

    /** set: runs [block] on the node with [value]. */
    @JvmStatic
    fun b(updater: m_2, value: Any?, block: Function2<*, *, *>) = updater.h(value, block)
}

/** EffectsKt. */
object P_2 {
    /** LaunchedEffect: runs [block] while this place of the composition holds [key]. */
    @JvmStatic
    fun e(key: Any?, block: Function2<Any?, Any?, Any?>, composer: m_2, changed: Int) {
        val keyChanged = composer.P(key)
        val running = composer.i()
        if (keyChanged || running === m_2.Empty) {
            val job: Job = composer.scope.launch { runSuspend(block, this) }
            composer.C(Forgettable { job.cancel() })
        }
    }
}
