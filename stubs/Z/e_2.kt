/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use. */
package Z

/** What a tap outside closes; the Activity gives it. */
fun interface e_2 {
    fun a(force: Boolean)

    companion object {
        /** The call with its default ([mask] 1: not forced). */
        @JvmStatic
        fun o(state: e_2, force: Boolean, mask: Int, marker: Any?) = state.a(mask and 1 == 0 && force)
    }
}
