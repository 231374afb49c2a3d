/*
 * Turns a list index into mapper(items[index]); invoke forwards to get, and an out-of-range index
 * throws.
 */
package threads.odin.ui

internal class ListItemMapper(
    private val mapper: Function1<Any, Any?>,
    private val items: List<Any>
) :  Function1<Int, Any?> {

    operator fun get(index: Int): Any? {
        return mapper(items[index])
    }

    override fun invoke(p1: Int): Any? {
        return get(p1)
    }

}
