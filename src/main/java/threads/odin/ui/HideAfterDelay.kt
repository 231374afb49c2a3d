package threads.odin.ui

import I.q0_2


import kotlinx.coroutines.delay

/**
 * Calls [MainViewModel.refresh] on the view model, waits 1500 ms and then sets [drawerOpen] to false.
 */
internal suspend fun runSuspend(viewModel: MainViewModel, drawerOpen: q0_2<Boolean>) {
    // The view model call runs first, then the drawer closes after 1.5 s.
    viewModel.refresh()

    delay(1_500L)
    Activity.setDrawerOpen(drawerOpen, false)
}
