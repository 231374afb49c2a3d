package threads.odin.ui

import h2.l_2

import i2.r_2

/**
 * Returns null for any item.
 */
object NullLambda : r_2<Any?>(1), l_2<Any?, Any?> {
    /**
     * Ignores its argument and always yields null.
     */
    override fun k(t: Any?): Void? = null
}
