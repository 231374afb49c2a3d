/*
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated names that the
 * files use: Modifier (with its Node), Alignment and materializeModifier. A modifier is a chain of
 * elements, each of which sets what it stands for on the view of its node.
 */
package U

import androidx.compose.runtime.Composer
import android.view.Gravity
import android.view.View

/** Modifier. */
interface i_2 {
    /** Sets this element on the view that shows its node. */
    fun applyTo(view: View) {}

    fun then(other: i_2): i_2 = if (this === a_5) other else if (other === a_5) this else Chain(this, other)

    /** Modifier.Companion's type: the empty modifier. */
    open class a_2 : i_2

    /** Modifier.Companion. */
    companion object a_5 : a_2()

    /**
     * Each element sets the one view, so a later element overwrites an earlier one of the same
     * kind, unlike Compose, where each modifier wraps the next one and padding and background nest
     * in order.
     */
    private class Chain(val outer: i_2, val inner: i_2) : i_2 {
        override fun applyTo(view: View) {
            outer.applyTo(view)
            inner.applyTo(view)
        }
    }

    /**
     * Modifier.Node: a node of the modifier tree with its children, attached to an owner and a
     * layout node that gives its place in the window.
     */
    abstract class c_2 : t0.DelegatableNode {
        private val children = ArrayList<c_2>()
        private var owner: t0.Owner? = null
        private var layoutNode: t0.LayoutNode? = null

        /** DelegatableNode.node: this node. */
        override fun i0(): c_2 = this

        /** isAttached. */
        fun D1(): Boolean = owner != null

        /** onReset. */
        open fun H1() {}

        fun attach(owner: t0.Owner?, layoutNode: t0.LayoutNode?) {
            this.owner = owner
            this.layoutNode = layoutNode
        }

        fun addChild(child: c_2) {
            children.add(child)
        }

        fun getChildren(): List<c_2> = children

        fun getOwner(): t0.Owner? = owner

        fun getLayoutNode(): t0.LayoutNode? = layoutNode
    }
}

/** Alignment, as the gravity of an Android view. */
class c_2(val gravity: Int) {
    open class a_2 {
        /** TopStart. */
        fun o() = c_2(Gravity.TOP or Gravity.START)

        /** Center. */
        fun f() = c_2(Gravity.CENTER)

        /** Start. */
        fun k() = c_2(Gravity.START)

        /** CenterHorizontally. */
        fun g() = c_2(Gravity.CENTER_HORIZONTAL)

        /** CenterVertically. */
        fun l() = c_2(Gravity.CENTER_VERTICAL)
    }

    /** Alignment.Companion. */
    companion object a : a_2()
}

/** ComposedModifierKt. */
object h_2 {
    /** materializeModifier: the elements stand as they are. */
    @JvmStatic
    fun e(composer: Composer, modifier: i_2): i_2 = modifier
}

/** A modifier element that sets one thing on its view. */
class Element(private val apply: (View) -> Unit) : i_2 {
    override fun applyTo(view: View) = apply(view)

    companion object {
        /** The view's layout parameters, made ones that a LinearLayout reads. */
        @JvmStatic
        fun params(view: View): android.widget.LinearLayout.LayoutParams =
            (view.layoutParams as? android.widget.LinearLayout.LayoutParams
                ?: android.widget.LinearLayout.LayoutParams(-2, -2)).also { view.layoutParams = it }

        @JvmStatic
        fun px(view: View, dp: Float): Int = Math.round(dp * view.resources.displayMetrics.density)
    }
}
