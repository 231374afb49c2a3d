package threads.odin.ui


import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to the value of [mapper] for the item at that index.
 */
class ItemLambda(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    fun mapItem(index: Int): Any? {
        return mapper.invoke(items[index])
    }

    override fun invoke(t: Any?): Any? {
        // The argument is taken as a list index; a non-Number throws ClassCastException and an
        // index outside items throws IndexOutOfBoundsException.
        return mapItem((t as Number).toInt())
    }
}
