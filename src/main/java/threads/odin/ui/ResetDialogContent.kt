/*
 * Fills the reset dialog with one card. Unless skipped, the typed invoke calls q_2.a with an
 * o_2.a.b value built from 6.0f and a content lambda wrapping ResetDialogCardContent. The generic
 * invoke casts and forwards its arguments.
 */
package threads.odin.ui

import E.o_2
import E.q_2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import L0.h_2




/**
 * Content of [Activity.ResetDialog]: a card holding [ResetDialogCardContent].
 */
internal class ResetDialogContent(
    private val onConfirm: Function0<Unit>,
    private val viewModel: MainViewModel,
) : Function2<Any?, Any?, Any?> {
    operator fun invoke(composer: Composer, changed: Int) {
        // Skips only when changed and 3 equals 2 and composer.skipping is true; changed = 3 forces
        // the card to be rebuilt.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1275498736,
                    changed,
                    -1,
                    "threads.odin.ui.Activity.ResetDialog.<anonymous> (Activity.kt:178)")
            }
            // The key 555710722 given to Q.c_2.d is the same number ResetDialogCardContent passes
            // to traceEventStart, and the same onConfirm and viewModel are handed to it.
            q_2.a(null,
                null,
                null,
                o_2.a.b(h_2.j(6.0f),
                    0.0f,
                0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    composer,
                    6 or (o_2.b shl 18),
                    62),
                null, Q.c_2.d(555710722,
                true,
                ResetDialogCardContent(onConfirm, viewModel),
                composer,
                54), composer, 196608, 23)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(composer: Any?, changed: Any?): Any {
        this.invoke(composer as Composer,
            (changed as Number).toInt())
        return Unit
    }
}
