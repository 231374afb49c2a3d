package threads.odin.ui

import I.q0_2

import b3.c_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Calls m() on peersRefreshState, then waits one second before clearing the refreshing flag, so
 * the indicator stays visible for at least 1000 ms.
 */
internal suspend fun CoroutineScope.runDelayed(
    peersRefreshState: c_2,
    state: q0_2<Boolean>
) {
    peersRefreshState.m()
    delay(1000L)
    Activity.setRefreshing(state, false)
}

/** The refresh effect of the file list, in its compiled form: runs [runDelayed] in the given scope. */
internal class RefreshDelayCoroutine(
    private val viewModel: c_2,
    private val state: q0_2<Boolean>,
    completion: kotlin.coroutines.Continuation<*>?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val block: suspend CoroutineScope.() -> Unit = { runDelayed(viewModel, state) }
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(scope as CoroutineScope, completion as kotlin.coroutines.Continuation<Unit>)
    }
}
