package threads.odin.ui

import I.q0_2


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Calls refresh() on the view model, then waits one second before clearing the refreshing flag, so
 * the indicator stays visible for at least 1000 ms.
 */
internal suspend fun CoroutineScope.runDelayed(
    viewModel: MainViewModel,
    state: q0_2<Boolean>
) {
    viewModel.refresh()
    delay(1000L)
    Activity.setRefreshing(state, false)
}

/** The refresh effect of the file list, in its compiled form: runs [runDelayed] in the given scope. */
internal class RefreshDelayCoroutine(
    private val viewModel: MainViewModel,
    private val state: q0_2<Boolean>,
    completion: kotlin.coroutines.Continuation<*>?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val block: suspend CoroutineScope.() -> Unit = { runDelayed(viewModel, state) }
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(scope as CoroutineScope, completion as kotlin.coroutines.Continuation<Unit>)
    }
}
