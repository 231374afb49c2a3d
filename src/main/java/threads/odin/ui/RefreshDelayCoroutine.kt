package threads.odin.ui

import I.q0_2

import b3.c_2

import s2.K_2
import s2.U_2

/**
 * Calls m() on peersRefreshState, then waits one second before clearing the refreshing flag, so
 * the indicator stays visible for at least 1000 ms.
 */
internal suspend fun K_2.runDelayed(
    peersRefreshState: c_2,
    state: q0_2
) {
    peersRefreshState.m()
    U_2.a(1000L)
    Activity.setRefreshing(state, false)
}
