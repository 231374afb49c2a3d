/* Stand-in for Jetpack Compose foundation (see README, "Stand-ins"): the background modifier. */
package androidx.compose.foundation

import U.Element
import U.i_2

/** BackgroundKt. */
object a_2 {
    /** background(color), with the default shape. */
    @JvmStatic
    fun b(modifier: i_2, color: Long, shape: Any?, mask: Int, marker: Any?): i_2 =
        modifier.then(Element { it.setBackgroundColor(color.toInt()) })
}
