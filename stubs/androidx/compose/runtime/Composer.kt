/*
 * Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"): the Composer, and ComposerKt's
 * trace calls, with tracing never on.
 */
package androidx.compose.runtime

import I.Forgettable
import I.Node
import I.y_2
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** Composer: composes for real (see the file's top); each emitted node becomes a plain Android view. */
open class Composer internal constructor(val context: Context) {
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
        var current: Composer? = null

        fun a(): Any = Empty
    }

    /** Updater: the composer seen from the node that it fills. */
    private class Updater(private val composer: Composer) : Composer(composer.context) {
        override fun r() = true
        override fun i(): Any? = Empty
        override fun C(value: Any?) {}
        override fun h(value: Any?, block: Function2<*, *, *>) = composer.h(value, block)
    }

    internal fun updater(): Composer = Updater(this)
}

fun isTraceInProgress(): Boolean = false

fun traceEventStart(key: Int, dirty1: Int, dirty2: Int, info: String) {}

fun traceEventEnd() {}
