package threads.odin.ui

// Content type for every list item: always null.
internal class NullResultMapper :  Function1<Any?, Void?> {

    /**
     * Ignores its argument, so every item maps to the same null content type.
     */
    override fun invoke(p1: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val Instance = NullResultMapper()
    }

}
