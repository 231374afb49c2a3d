package threads.odin.ui


import kotlin.jvm.internal.Lambda

/**
 * Returns null for any item.
 */
object NullLambda : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Ignores its argument and always yields null.
     */
    override fun invoke(t: Any?): Void? = null
}
