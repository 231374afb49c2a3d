package threads.odin.ui

import Z.e_2

import a0.g_2

import n0.H_2

import p.A_2
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Runs A_2.j in this scope and closes the drawer each time its callback fires.
 */
internal suspend fun H_2.runCoroutine(drawerState: e_2) {
    A_2.j(this, null, null, null, { _: g_2 -> closeDrawer(drawerState) }, 7, null)
}

private fun closeDrawer(drawerState: e_2) {
    // The 1 mask leaves the second parameter at its default.
    e_2.o(drawerState, false, 1, null)
}

/** The pointer input block of the main column, in its compiled form: runs [runCoroutine] in the given scope. */
internal class CollectDrawerCoroutine(
    private val drawerState: e_2,
    completion: kotlin.coroutines.Continuation<*>?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val block: suspend H_2.() -> Unit = { runCoroutine(drawerState) }
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(scope as H_2, completion as kotlin.coroutines.Continuation<Unit>)
    }
}
