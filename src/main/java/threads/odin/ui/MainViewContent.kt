/*
 * Builds the scaffold body for the given inner padding. It emits one column node whose modifier
 * starts from innerPadding and carries a remembered CollectDrawerCoroutine. The column holds a
 * status line and then G.c_2.d, which gets the drawer flag, onDismiss, drawerContent and
 * FileListContent. The status text comes from viewModel.statusText(), and both of its colours
 * depend on viewModel.isOnline(). While Activity.isDrawerOpen(drawerOpen) is true, a remembered
 * RefreshDelayCoroutine is also passed to P_2.e with key x. Each coroutine object is cached in the
 * slot table and rebuilt only when its keyed instance changes.
 */
package threads.odin.ui

import kotlin.jvm.internal.Intrinsics

import A0.I_2

import E.M0_2
import E.S_2

import I.D1_2
import I.P_2
import I.j_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import I.q0_2
import I.y1_2
import I.y_2


import U.h_2
import U.i_2

import Z.e_2



import n0.Q_2

import r.b_2
import r.d_2
import r.f_2
import r.w_2

import r0.E_2

import s.B_2
import s.C_2

import t0.g_2

/**
 * Scaffold content lambda for [Activity.MainView].
 */
internal class MainViewContent(
    private val drawerState: e_2,
    private val viewModel: MainViewModel,
    private val onDismiss: Function0<Unit>,
    private val drawerContent: G.e_2,
    private val drawerOpen: q0_2<Boolean>,
    private val fileList: y1_2<*>,
    private val activity: Activity,
) : Function3<w_2, Composer, Int, Unit> {
    override fun invoke(
        innerPadding: w_2,
        composer: Composer,
        changed: Int
    ): Unit {
        var changed = changed
        // Only innerPadding is tracked: 4 marks it changed and 2 unchanged. Bits the caller
        // already set are kept as they are.
        if ((changed and 6) == 0) {
            changed =
                changed or if ((composer.changed(innerPadding))) 4 else 2
        }
        // Mask 19 covers bits 1, 2 and 16. With incoming 16 and unchanged padding, changed is 18,
        // so the body is skipped. With changed padding it is 20, and 20 and 19 = 16, so the column
        // is rebuilt.
        if (((changed and 19) == 18) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-909686902, changed, -1,
                    "threads.odin.ui.Activity.MainView.<anonymous> (Activity.kt:467)")
            }
            val scrollState: B_2 = C_2.c(0, 0, composer, 0, 3)
            val drawerModifier: i_2 = androidx.compose.foundation.layout.p_2.f(
                androidx.compose.foundation.layout.m_2.h(i_2.a_5, innerPadding),
                0.0f,
                1,
                null)
            val x: Unit = Unit
            composer.startReplaceableGroup(344591021)
            // changedInstance compares drawerState by instance, so a new drawer state object
            // replaces the remembered collector.
            val drawerStateChanged: Boolean = composer.changedInstance(drawerState)
            var collector: Any? = composer.rememberedValue()
            // Composer.Empty is the empty-slot sentinel; comparing by identity tells a first
            // composition from a cached value.
            if (drawerStateChanged || collector === Composer.Empty) {
                collector = CollectDrawerCoroutine(drawerState, null)
                composer.updateRememberedValue(collector)
            }
            @Suppress("UNCHECKED_CAST")
            val collectBlock = collector as Function2<Any?, Any?, Any?>
            composer.endReplaceableGroup()
            // y combines drawerModifier, the key x and collectBlock. It becomes the column's
            // modifier through h_2.e at fillColumn.
            val y: i_2 = Q_2.c(
                drawerModifier,
                x,
                collectBlock
            )
            val arrangement: b_2.k_2 = b_2.a.e()
            val c: U.c_2.a_2 = U.c_2.a
            val columnMeasurePolicy: E_2 =
                d_2.a(arrangement, c.k(), composer, 0)
            val e: Int = j_2.a(
                composer,
                0
            )
            val p: y_2 = composer.currentCompositionLocalMap
            val fillColumn: i_2 = h_2.e(composer, y)
            val set = g_2.l
            val set2 = set.a()
            if (composer.applier == null) {
                j_2.c()
            }
            // On first composition the column node is created from set.a(); on recomposition the
            // existing node is reused. Either way, the updater writes that follow target this
            // node.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(set2)
            } else {
                composer.useNode()
            }
            val updater: Composer = D1_2.a(composer)
            D1_2.b(updater, columnMeasurePolicy, set.c())
            D1_2.b(updater, p, set.e())
            val setHash = set.b()
            // The Int e is written and applied with set.b() only for a new node or when it differs
            // from the remembered copy. For example, 5 remembered and 5 computed skips the apply.
            if (updater.inserting || !Intrinsics.areEqual(updater.rememberedValue(), e)) {
                updater.updateRememberedValue(e)
                updater.apply(e, setHash)
            }
            D1_2.b(
                updater,
                fillColumn,
                set.d()
            )
            val columnScope: f_2 = r.g_2.a
            val title: String = w0.g_2.a(viewModel.statusText(),
                composer,
                0)
            val textStyle: I_2 = S_2.a.c(composer, S_2.b).j()
            val textColor: Long
            // Text and background colours switch on viewModel.isOnline(); each branch has its own group
            // key so the slot table stays aligned when the flag flips.
            if ((viewModel.isOnline())) {
                composer.startReplaceableGroup(-1614843901)
                textColor = S_2.a.a(composer, S_2.b).h()
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-1614759457)
                textColor =
                    S_2.a.a(composer, S_2.b).t()
                composer.endReplaceableGroup()
            }
            val b: Int = K0.i_2.b.a()
            val start: i_2 = columnScope.a(androidx.compose.foundation.layout.p_2.h(i_2.a_5,
                0.0f,
                1,
                null),
                c.g())
            val backgroundColor: Long
            if ((viewModel.isOnline())) {
                composer.startReplaceableGroup(-1614390991)
                backgroundColor = S_2.a.a(composer, S_2.b).n()
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-1614288815)
                backgroundColor = S_2.a.a(composer, S_2.b).E()
                composer.endReplaceableGroup()
            }
            // The title gets the start modifier with backgroundColor applied through a_2.b,
            // textColor, alignment b and textStyle. The other value arguments before textStyle are
            // zeros, nulls or false.
            M0_2.b(title,
                androidx.compose.foundation.a_2.b(start,
                    backgroundColor,
                null,
                2,
                null),
                textColor, 0L, null, null, null, 0L, null,
                K0.i_2.h(b),
                0L, 0, false, 0, 0, null,
                textStyle,
                composer, 0, 0, 65016)
            // The drawer flag is read here and again below, so this call and the refresh branch
            // follow the same flag in one pass. The content key 1515750746 is paired with
            // FileListContent.
            G.c_2.d(Activity.isDrawerOpen(drawerOpen),
                onDismiss,
                null,
                drawerContent,
                null,
                null,
                Q.c_2.d(1515750746,
                    true,
                    FileListContent(scrollState, fileList, activity, viewModel),
                    composer,
                    54), composer, 1572864, 52)
            // This outer group is started and ended on every pass, so the slot table keeps one
            // fixed group whether or not the open-drawer branch runs.
            composer.startReplaceableGroup(1887614393)
            if (Activity.isDrawerOpen(drawerOpen)) {
                composer.startReplaceableGroup(1887616266)
                // The effect is keyed on the viewModel instance only. Flips of drawerOpen do not
                // rebuild it; they only decide whether this branch runs.
                val viewModelChanged: Boolean = composer.changedInstance(viewModel)
                var effect: Any? = composer.rememberedValue()
                if (viewModelChanged || effect === Composer.Empty) {
                    effect = RefreshDelayCoroutine(viewModel, drawerOpen, null)
                    composer.updateRememberedValue(effect)
                }
                @Suppress("UNCHECKED_CAST")
                val effectBlock = effect as Function2<Any?, Any?, Any?>
                composer.endReplaceableGroup()
                P_2.e(
                    x,
                    effectBlock,
                    composer,
                    6
                )
            }
            composer.endReplaceableGroup()
            // Closes the column node started above; each startReusableNode() needs exactly one endNode().
            composer.endNode()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        return Unit
    }
}
