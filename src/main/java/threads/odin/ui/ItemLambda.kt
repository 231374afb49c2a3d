package threads.odin.ui

import h2.l_2

import i2.r_2

/**
 * Maps a list index to the value of [mapper] for the item at that index.
 */
class ItemLambda(
    private val mapper: l_2<Any?, Any?>,
    private val items: List<Any?>
) : r_2<Any?>(1), l_2<Any?, Any?> {
    fun mapItem(index: Int): Any? {
        return mapper.k(items[index])
    }

    override fun k(t: Any?): Any? {
        // The argument is taken as a list index; a non-Number throws ClassCastException and an
        // index outside items throws IndexOutOfBoundsException.
        return mapItem((t as Number).toInt())
    }
}
