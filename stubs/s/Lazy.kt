/*
 * Stand-in for Jetpack Compose foundation's lazy lists (see README, "Stand-ins"), under the
 * generated names that the files use. A lazy column shows every item, each in a group of its key.
 */
package s

import androidx.compose.runtime.Composer
import I.Node
import U.i_2

/** LazyListState. */
class B_2(val firstVisibleItemIndex: Int, val firstVisibleItemScrollOffset: Int)

/** LazyListStateKt. */
object C_2 {
    /** rememberLazyListState, with its defaults under [mask]. */
    @JvmStatic
    fun c(index: Int, offset: Int, composer: Composer, changed: Int, mask: Int): B_2 {
        val remembered = composer.rememberedValue()
        if (remembered is B_2) return remembered
        return B_2(index, offset).also { composer.updateRememberedValue(it) }
    }
}

/** LazyItemScope. */
interface c_2 {
    companion object Instance : c_2
}

/** LazyListScope: collects the items that the content declares. */
class y_2 {
    internal class Items(val count: Int, val key: Function1<Int, Any?>?, val content: Any)

    internal val items = ArrayList<Items>()

    /** items(count, key, contentType, itemContent). */
    fun a(count: Int, key: Function1<Int, Any?>?, contentType: Function1<Int, Any?>, itemContent: Any) {
        /**
         * contentType is ignored here, unlike in Compose.
         */
        items.add(Items(count, key, itemContent))
    }
}

/** LazyDslKt. */
object b_2 {
    /** LazyColumn: a column of every item that [content] declares. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun a(
        modifier: i_2, state: B_2?, contentPadding: Any?, reverseLayout: Boolean, verticalArrangement: Any?,
        horizontalAlignment: Any?, flingBehavior: Any?, userScrollEnabled: Boolean, content: Function1<y_2, Unit>,
        composer: Composer, changed: Int, mask: Int
    ) {
        val scope = y_2()
        content.invoke(scope)
        val column = Node(Node.COLUMN).also { it.modifier = modifier }
        composer.startReplaceableGroup(Node.COLUMN)
        composer.push(column)
        for (items in scope.items) {
            // Composes every item, unlike Compose, which composes only the visible ones. State,
            // padding and reverseLayout go unused.
            for (index in 0 until items.count) {
                composer.startReplaceableGroup((items.key?.invoke(index) ?: index).hashCode())
                val content = items.content
                // A composable lambda has every arity, which a cast to one function type refuses.
                if (content is Q.b_2) content.invoke(c_2.Instance, index, composer, 0)
                else (content as Function4<Any?, Any?, Any?, Any?, Any?>).invoke(c_2.Instance, index, composer, 0)
                composer.endReplaceableGroup()
            }
        }
        composer.endNode()
        composer.endReplaceableGroup()
    }
}
