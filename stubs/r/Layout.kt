/*
 * Stand-in for Jetpack Compose foundation layout (see README, "Stand-ins"), under the generated
 * names that the files use: arrangements, scopes, padding values and the column and row policies.
 */
package r

import androidx.compose.runtime.Composer
import I.Node
import U.Element
import U.i_2

/** Arrangement. */
open class b_2 {
    /** Arrangement.Vertical and Horizontal. */
    class k_2

    /** Top. */
    fun e() = k_2()

    /** Start. */
    fun d() = k_2()

    /** Arrangement itself. */
    companion object a : b_2()
}

/** ColumnKt: columnMeasurePolicy. */
object d_2 {
    @JvmStatic
    fun a(vertical: b_2.k_2, horizontal: U.c_2, composer: Composer, changed: Int) = r0.E_2(Node.COLUMN)
}

/** RowKt: rowMeasurePolicy. */
object C_2 {
    @JvmStatic
    fun b(horizontal: b_2.k_2, vertical: U.c_2, composer: Composer, changed: Int) = r0.E_2(Node.ROW)
}

/** WindowInsetsPaddingKt: the window insets are those of the Activity's own view. */
object P_2 {
    @JvmStatic
    fun b(modifier: i_2): i_2 = modifier.then(Element { it.fitsSystemWindows = true })
}

/** BoxScope. */
interface c_2

/** ColumnScope. */
interface f_2 {
    /** align. */
    fun a(modifier: i_2, alignment: U.c_2): i_2 =
        modifier.then(Element { Element.params(it).gravity = alignment.gravity })
}

/** ColumnScopeInstance. */
open class g_2 : f_2 {
    companion object a : g_2()
}

/** RowScope. */
interface E_2 {
    /** weight. */
    fun c(modifier: i_2, weight: Float, fill: Boolean): i_2 =
        modifier.then(Element { Element.params(it).weight = weight })
}

/** RowScopeInstance. */
open class F_2 : E_2 {
    companion object a : F_2()
}

/** PaddingValues, in dp. */
class w_2(val start: Float, val top: Float, val end: Float, val bottom: Float)
