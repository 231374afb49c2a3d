/*
 * Supplies the activity's root content. The generic invoke unboxes composer and changed. The typed
 * invoke emits one box node, fills it in through the updater and places Activity.MainView inside
 * it. The whole body is skipped when changed and composer.skipping allow.
 */
package threads.odin.ui

import kotlin.jvm.internal.Intrinsics

import I.D1_2
import I.j_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import I.y_2


import U.h_2
import U.i_2

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.f_2




import r.P_2

import r0.E_2

import t0.g_2

/**
 * Content set in [Activity.onCreate]: [Activity.MainView] inside a box.
 */
internal class OnCreateContent(
    private val activity: Activity,
    private val viewModel: MainViewModel,
) : Function2<Any?, Any?, Any?> {
    operator fun invoke(composer: Composer, changed: Int) {
        // Only the two low bits decide skipping. changed = 2 with composer.skipping true skips; 3
        // or 0 runs the body.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(877977393, changed, -1,
                    "threads.odin.ui.Activity.onCreate.<anonymous>.<anonymous> (Activity.kt:918)")
            }
            val modifier: i_2 = P_2.b(i_2.a_5)
            val d: E_2 = d_2.h(U.c_2.a.o(), false)
            val x: Int = j_2.a(composer, 0)
            val p: y_2 = composer.currentCompositionLocalMap
            val box: i_2 = h_2.e(composer, modifier)
            val set = g_2.l
            val set2 = set.a()
            if (composer.applier == null) {
                j_2.c()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(set2)
            } else {
                composer.useNode()
            }
            val updater: Composer = D1_2.a(composer)
            D1_2.b(updater, d, set.c())
            D1_2.b(updater, p, set.e())
            val currentCompositeKeyHash = set.b()
            // x is stored and applied with set.b() only for a new node or when it differs from the
            // remembered copy, so an unchanged value costs no update.
            if (updater.inserting || !Intrinsics.areEqual(updater.rememberedValue(), x)) {
                updater.updateRememberedValue(x)
                updater.apply(x, currentCompositeKeyHash)
            }
            D1_2.b(updater, box, set.d())
            val boxScope: f_2 = f_2.a
            // MainView is emitted as the only child of the box, between node start and endNode().
            activity.MainView(viewModel, composer, 0)
            composer.endNode()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    /**
     * The casts throw ClassCastException if composer is not a Composer or changed is not a Number.
     * The Int form of changed drives the skip check.
     */
    override fun invoke(composer: Any?, changed: Any?): Any {
        this.invoke(composer as Composer, (changed as Number).toInt())
        return Unit
    }
}
