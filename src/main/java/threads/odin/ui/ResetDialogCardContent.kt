/*
 * Lays out the reset dialog card as a column node holding a title text, a message text and a row
 * node. The row contains two buttons with one more element between them. Both click handlers are
 * remembered lambdas: the first only runs onConfirm, and the second runs onConfirm and then
 * viewModel.reset(). Each node follows the same sequence: startReusableNode, create or reuse,
 * updater writes and endNode. The row is opened and closed inside the column. The generic invoke
 * only casts its three arguments and calls the typed one.
 */
package threads.odin.ui

import kotlin.jvm.internal.Intrinsics

import A0.I_2

import E.M0_2
import E.S_2

import I.D1_2
import I.j_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import I.y_2

import L0.h_2


import U.i_2


import app.ui.activity.ActivityComposables


import r.C_2
import r.F_2
import r.b_2
import r.d_2
import r.f_2

import r0.E_2

import t0.g_2

/**
 * Card content of [Activity.ResetDialog]: title, message and two buttons.
 */
internal class ResetDialogCardContent(
    private val onConfirm: Function0<Unit>,
    private val viewModel: MainViewModel,
) : Function3<Any?, Any?, Any?, Any?> {
    operator fun invoke(cardScope: f_2, composer: Composer, changed: Int) {
        // cardScope is never checked with changed(), so skipping rests on bits 16 and 1 alone.
        // With composer.skipping, 16 or 18 skips, while 17 runs the body.
        if (((changed and 17) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(555710722, changed, -1,
                    "threads.odin.ui.Activity.ResetDialog.<anonymous>.<anonymous> (Activity.kt:183)")
            }
            // fillWidth and h_2.j(16.0f) form the column's modifier. The same 16.0f value is
            // reused for the message and the row.
            val fillWidth: i_2 = androidx.compose.foundation.layout.p_2.h(i_2.a_5, 0.0f, 1, null)
            val paddedModifier: i_2 = androidx.compose.foundation.layout.m_2.i(fillWidth, h_2.j(16.0f))
            val arrangement: b_2 = b_2.a
            val c: U.c_2.a_2 = U.c_2.a
            val maybeCachedColumnMeasurePolicy: E_2 =
                d_2.a(arrangement.e(), c.k(), composer, 0)
            // The hash handling matches the other nodes: e is applied with set.b() only on insert
            // or when it no longer equals the remembered value.
            val e: Int = j_2.a(composer, 0)
            val p: y_2 = composer.currentCompositionLocalMap
            val fillColumn: i_2 = U.h_2.e(composer, paddedModifier)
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
            D1_2.b(updater, maybeCachedColumnMeasurePolicy, set.c())
            D1_2.b(updater, p, set.e())
            val setHash = set.b()
            if (updater.inserting || !Intrinsics.areEqual(updater.rememberedValue(), e)) {
                updater.updateRememberedValue(e)
                updater.apply(e, setHash)
            }
            D1_2.b(updater,
                fillColumn,
            set.d())
            val columnScope: r.g_2 = r.g_2.a
            // Title and message strings come from w0.g_2.a with Y2.c_2.y and Y2.c_2.t. They differ
            // in style (m() vs b()) and alignment (K0.i_2.b.a() vs f()).
            val title: String = w0.g_2.a(Y2.c_2.y,
                composer,
            0)
            val titleStyle: I_2 = S_2.a.c(composer, S_2.b).m()
            val textAlignCode = K0.i_2.b.a()
            M0_2.b(title,
                androidx.compose.foundation.layout.p_2.h(i_2.a_5, 0.0f, 1, null),
                0L, 0L, null, null, null, 0L, null,
                K0.i_2.h(textAlignCode), 0L, 0, false, 0, 0, null,
                titleStyle,
                composer, 48, 0, 65020)
            val message: String = w0.g_2.a(Y2.c_2.t,
                composer,
            0)
            val messageStyle: I_2 = S_2.a.c(composer, S_2.b).b()
            val expr1 = K0.i_2.b.f()
            M0_2.b(message,
                androidx.compose.foundation.layout.m_2.i(
                    androidx.compose.foundation.layout.p_2.h(i_2.a_5, 0.0f, 1, null),
                    h_2.j(16.0f)),
            0L, 0L, null, null, null, 0L, null,
                K0.i_2.h(expr1),
                0L, 0, false, 0, 0, null,
                messageStyle,
                composer, 48, 0, 65020)
            // The row gets its own measure policy, hash, local map and modifier, all computed
            // before its node starts, just as the column's were.
            val rowModifier: i_2 = androidx.compose.foundation.layout.m_2.j(
                androidx.compose.foundation.layout.p_2.h(i_2.a_5, 0.0f, 1, null),
                h_2.j(16.0f),
                h_2.j(0.0f))
            val maybeCachedRowMeasurePolicy: E_2 = C_2.b(arrangement.d(),
                c.l(),
            composer, 0)
            val compositeKeyHash2: Int = j_2.a(composer, 0)
            val currentLocalMap2: y_2 = composer.currentCompositionLocalMap
            val materializedModifier2: i_2 = U.h_2.e(composer, rowModifier)
            val constructor2 = set.a()
            if (composer.applier == null) {
                j_2.c()
            }
            // This second startReusableNode opens the row as a child of the still-open column. Its
            // endNode is the first of the two at the end.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val updater2: Composer = D1_2.a(composer)
            D1_2.b(updater2,
                maybeCachedRowMeasurePolicy,
            set.c())
            D1_2.b(updater2, currentLocalMap2, set.e())
            val currentCompositeKeyHash2 = set.b()
            if (updater2.inserting || !Intrinsics.areEqual(updater2.rememberedValue(), compositeKeyHash2)) {
                updater2.updateRememberedValue(compositeKeyHash2)
                updater2.apply(compositeKeyHash2,
                    currentCompositeKeyHash2)
            }
            D1_2.b(updater2,
                materializedModifier2,
            set.d())
            val rowScope: r.E_2 = F_2.a
            composer.startReplaceableGroup(-152862468)
            // Keyed with changed(onConfirm), so a new onConfirm value replaces the cached click
            // lambda. Otherwise the same lambda object is passed to E.m_2.a on every pass.
            val confirmChanged: Boolean = composer.changed(onConfirm)
            var dismissClick: Any? = composer.rememberedValue()
            if (confirmChanged || dismissClick === Composer.Empty) {
                dismissClick = {
                    onConfirm.invoke()
                    Unit
                }
                composer.updateRememberedValue(dismissClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onDismissClick = dismissClick as Function0<Unit>
            composer.endReplaceableGroup()
            val buttons = ActivityComposables.INSTANCE
            E.m_2.a(onDismissClick,
                null,
            false, null, null, null, null, null, null,
                buttons.lambda1,
            composer,
            805306368,
            510)
            // This element is emitted between the two buttons, with rowScope.c given 1.0f and
            // true. Child order in the row is button, element, button.
            androidx.compose.foundation.layout.d_2.a(rowScope.c(i_2.a_5,
                1.0f,
                true),
            composer,
            0)
            composer.startReplaceableGroup(-152852225)
            // Uses or, not ||, so both checks run on every pass even when the first is true. A
            // change in either onConfirm or the viewModel instance rebuilds the reset lambda.
            val resetChanged: Boolean = composer.changed(onConfirm) or
                    composer.changedInstance(viewModel)
            var resetClick: Any? = composer.rememberedValue()
            if (resetChanged || resetClick === Composer.Empty) {
                // Reset first runs onConfirm and then viewModel.reset().
                resetClick = {
                    onConfirm.invoke()
                    viewModel.reset()
                    Unit
                }
                composer.updateRememberedValue(resetClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onResetClick = resetClick as Function0<Unit>
            composer.endReplaceableGroup()
            E.m_2.a(onResetClick,
                null,
            false, null, null, null, null, null, null,
                buttons.lambda2,
            composer,
            805306368,
            510)
            // Two endNode() calls close the row and then the column, innermost first.
            composer.endNode()
            composer.endNode()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    /**
     * Unboxes cardScope, composer and changed and returns Unit. An argument of the wrong type
     * throws ClassCastException.
     */
    override fun invoke(cardScope: Any?, composer: Any?, changed: Any?): Any {
        this.invoke(cardScope as f_2,
            composer as Composer,
            (changed as Number).toInt())
        return Unit
    }
}
