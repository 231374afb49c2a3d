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

    fun startReplaceableGroup(key: Int) {
        val parent = groups.last()
        val n = parent.counts.merge(key, 1, Int::plus)
        groups.add(Group(parent.id + "/" + key + ":" + n))
    }

    fun endReplaceableGroup() {
        groups.removeAt(groups.size - 1)
    }

    open fun rememberedValue(): Any? {
        val id = nextSlot()
        return if (slots.containsKey(id)) slots[id] else Empty
    }

    open fun updateRememberedValue(value: Any?) = put(lastSlot!!, value)

    /** A value that another replaces has left the composition. */
    private fun put(id: String, value: Any?) {
        val old = slots.put(id, value)
        if (old !== value) (old as? Forgettable)?.forget()
    }

    /** By equality. */
    fun changed(value: Any?): Boolean {
        val id = nextSlot()
        val changed = !slots.containsKey(id) || slots[id] != value
        put(id, value)
        return changed
    }

    /** By identity. */
    fun changedInstance(value: Any?): Boolean {
        val id = nextSlot()
        val changed = !slots.containsKey(id) || slots[id] !== value
        put(id, value)
        return changed
    }

    fun changed(value: Int): Boolean = changed(value as Any?)

    /** Every composition runs in full. */
    val skipping: Boolean get() = false

    /** Nothing to skip, since [skipping] never allows it. */
    fun skipToGroupEnd() {}

    val currentCompositionLocalMap: y_2 get() = y_2

    /**
     * The root node stands where Compose gives its Applier.
     */
    val applier: Any get() = nodes.first()

    fun startReusableNode() {}

    /** Nodes are made anew on each composition. */
    open val inserting: Boolean get() = true

    /** The node that [factory] makes becomes the current node. */
    fun createNode(factory: Function0<*>) {
        push(factory.invoke() as Node)
    }

    /**
     * Never reached while inserting is true, since generated code then calls createNode instead.
     */
    fun useNode() {}

    fun endNode() {
        nodes.removeAt(nodes.size - 1)
    }

    /** Runs [block] on the current node with [value]. */
    open fun apply(value: Any?, block: Function2<*, *, *>) {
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
        startReplaceableGroup(key)
        push(node)
        call(content, scope)
        endNode()
        endReplaceableGroup()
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

    companion object {
        /** Composer.Empty: what a slot that holds nothing yet gives. */
        @JvmField
        val Empty: Any = object {
            override fun toString() = "Empty"
        }

        /** The composer of the composition that runs on this thread. */
        @JvmStatic
        var current: Composer? = null
    }

    /** Updater: the composer seen from the node that it fills. */
    private class Updater(private val composer: Composer) : Composer(composer.context) {
        override val inserting get() = true
        override fun rememberedValue(): Any? = Empty
        override fun updateRememberedValue(value: Any?) {}
        override fun apply(value: Any?, block: Function2<*, *, *>) = composer.apply(value, block)
    }

    internal fun updater(): Composer = Updater(this)
}

fun isTraceInProgress(): Boolean = false

fun traceEventStart(key: Int, dirty1: Int, dirty2: Int, info: String) {}

fun traceEventEnd() {}
