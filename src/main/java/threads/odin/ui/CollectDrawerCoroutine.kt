package threads.odin.ui

import Z.e_2

import a0.g_2

import n0.H_2

import p.A_2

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
