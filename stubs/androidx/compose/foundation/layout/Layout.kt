/*
 * Stand-in for Jetpack Compose foundation layout (see README, "Stand-ins"): the generated names
 * (d_2 boxes and spacers, f_2 BoxScopeInstance, m_2 padding, p_2 size) and the real ones that the
 * files call, set on the views of their nodes.
 */
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composer
import I.Node
import U.Element
import U.i_2
import android.view.ViewGroup

typealias PaddingValues = r.w_2
typealias RowScope = r.E_2
typealias ColumnScope = r.f_2

/** BoxKt and SpacerKt. */
object d_2 {
    /** maybeCachedBoxMeasurePolicy. */
    @JvmStatic
    fun h(alignment: U.c_2, propagateMinConstraints: Boolean) = r0.E_2(Node.BOX)

    /** Spacer. */
    @JvmStatic
    fun a(modifier: i_2, composer: Composer, changed: Int) {
        composer.emit(Node(Node.BOX).also { it.modifier = modifier })
    }
}

/** BoxScopeInstance. */
open class f_2 : r.c_2 {
    companion object a : f_2()
}

/** PaddingKt. */
object m_2 {
    /** padding(PaddingValues). */
    @JvmStatic
    fun h(modifier: i_2, values: r.w_2): i_2 = l(modifier, values.start, values.top, values.end, values.bottom)

    /** padding(all). */
    @JvmStatic
    fun i(modifier: i_2, all: Float): i_2 = l(modifier, all, all, all, all)

    /** padding(horizontal, vertical). */
    @JvmStatic
    fun j(modifier: i_2, horizontal: Float, vertical: Float): i_2 = l(modifier, horizontal, vertical, horizontal, vertical)

    /** padding(start, top, end, bottom). */
    @JvmStatic
    fun l(modifier: i_2, start: Float, top: Float, end: Float, bottom: Float): i_2 = modifier.then(Element {
        it.setPadding(Element.px(it, start), Element.px(it, top), Element.px(it, end), Element.px(it, bottom))
    })
}

/** SizeKt. */
object p_2 {
    /** fillMaxSize, with its default fraction. */
    @JvmStatic
    fun f(modifier: i_2, fraction: Float, mask: Int, marker: Any?): i_2 = modifier.then(Element {
        // The fraction is ignored here and in fillMaxWidth, so the view always takes MATCH_PARENT,
        // unlike Compose, which takes only that share of the space.
        Element.params(it).apply { width = ViewGroup.LayoutParams.MATCH_PARENT; height = ViewGroup.LayoutParams.MATCH_PARENT }
    })

    /** fillMaxWidth, with its default fraction. */
    @JvmStatic
    fun h(modifier: i_2, fraction: Float, mask: Int, marker: Any?): i_2 = modifier.then(Element {
        Element.params(it).width = ViewGroup.LayoutParams.MATCH_PARENT
    })
}

fun i_2.padding(values: PaddingValues): i_2 = m_2.h(this, values)

fun i_2.padding(all: Float): i_2 = m_2.i(this, all)

fun i_2.fillMaxWidth(): i_2 = p_2.h(this, 1f, 1, null)
