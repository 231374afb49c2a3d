/*
 * Supplies the main view scaffold content for composition. invoke wraps BottomAppBarContent and
 * PermissionRequestContent with Q.c_2.d and passes both to E.c_2.a. Each integer key given to
 * Q.c_2.d matches the trace key inside the wrapped class. BottomAppBarContent emits two E.f_2.b
 * calls, each pairing badge content built from model with an action item, then a third item. Its
 * three click handlers pass actionState, secondActionState and contentState to Activity toggle
 * calls with true. Each handler is stored in its own replaceable group and built once, except the
 * launcher handler, which is rebuilt when a different launcher instance arrives.
 */
package threads.odin.ui

import E.I_2
import E.L_2
import E.M0_2
import E.O_2
import E.g_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import I.q0_2
import L0.h_2
import androidx.activity.result.ActivityResultLauncher
import app.ui.activity.ActivityComposables
import core.MimeType
import U.i_2
import r.E_2

/**
 * model feeds the badge content, and the three Boolean holders are what the click handlers hand to
 * Activity. launcher is the object the floating handler calls launch on.
 */
internal class MainViewScaffoldContent(
    private val model: MainViewModel,
    private val actionState: q0_2<Boolean>,
    private val secondActionState: q0_2<Boolean>,
    private val contentState: q0_2<Boolean>,
    private val launcher: ActivityResultLauncher<Array<String>>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // This body takes no parameters. It is skipped only when changed masked with 0x3 is 0x2
        // and the composer is skipping, so changed 0x2 can skip, while 0x3 (bit 0 set) or 0x0
        // always runs it.
        if ((changed and 0x3) != 0x2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -553151084,
                    changed,
                    -1,
                    "threads.odin.ui.Activity.MainView.<anonymous> (Activity.kt:407)"
                )
            }
            // A new BottomAppBarContent and PermissionRequestContent are built each time this body
            // runs, carrying the current field values. The keys 2122982114 and 169697480 reappear
            // as their trace keys.
            E.c_2.a(
                Q.c_2.d(
                    2122982114,
                    true,
                    BottomAppBarContent(model, actionState, secondActionState, contentState),
                    composer,
                    54
                ),
                null,
                Q.c_2.d(
                    169697480,
                    true,
                    PermissionRequestContent(launcher),
                    composer,
                    54
                ),
                0L,
                0L,
                0.0f,
                null,
                null,
                composer,
                390,
                250
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits, in order, the pair for model and actionState, the pair for model and
     * secondActionState, and then the item whose handler uses contentState. Only that last handler
     * is remembered in this class; the other two live in BottomBarActionItem and
     * BottomBarSecondActionItem.
     */
    private class BottomAppBarContent(
        private val model: MainViewModel,
        private val actionState: q0_2<Boolean>,
        private val secondActionState: q0_2<Boolean>,
        private val contentState: q0_2<Boolean>
    ) : Function3<E_2, Composer, Int, Unit> {
        override fun invoke(rowScope: E_2, composer: Composer, changed: Int) {
            // Same skip rule as the outer invoke, but with mask 0x11. Changed 0x10 with a skipping
            // composer skips, and anything with bit 0 set runs.
            if ((changed and 0x11) != 0x10 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2122982114,
                        changed,
                        -1,
                        "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous> (Activity.kt:410)"
                    )
                }
                // Both E.f_2.b calls get the same modifier, built from i_2.a_5 and the values 16,
                // 0, 16, 0 through h_2.j. Only the badge content and the action item differ
                // between the two calls.
                E.f_2.b(
                    Q.c_2.d(
                        -415101078,
                        true,
                        BadgedBoxIconContent(model),
                        composer,
                        54
                    ),
                    androidx.compose.foundation.layout.m_2.l(i_2.a_5, h_2.j(16f), h_2.j(0f), h_2.j(16f), h_2.j(0f)),
                    Q.c_2.d(
                        -488685656,
                        true,
                        BottomBarActionItem(actionState),
                        composer,
                        54
                    ),
                    composer,
                    438,
                    0
                )
                E.f_2.b(
                    Q.c_2.d(
                        -899976927,
                        true,
                        BadgedBoxBadgeContent(model),
                        composer,
                        54
                    ),
                    androidx.compose.foundation.layout.m_2.l(i_2.a_5, h_2.j(16f), h_2.j(0f), h_2.j(16f), h_2.j(0f)),
                    Q.c_2.d(
                        1399687647,
                        true,
                        BottomBarSecondActionItem(secondActionState),
                        composer,
                        54
                    ),
                    composer,
                    438,
                    0
                )
                composer.startReplaceableGroup(1887515783)
                // The click handler is created once and kept in the composition
                var argument = composer.rememberedValue()
                // The sentinel from Composer.Empty means nothing is stored yet, so the handler is built
                // only on the first composition.
                if (argument == Composer.Empty) {
                    // The handler captures contentState under the local name activity. It is built
                    // only while the slot is empty, so a later pass with a different contentState
                    // holder keeps the first holder captured.
                    val activity = contentState
                    argument = object : Function0<Unit> {
                        override fun invoke() {
                            // Every click passes true, whatever value the holder has at that
                            // moment.
                            Activity.toggleContent(activity, true)
                        }
                    }
                    composer.updateRememberedValue(argument)
                }
                composer.endReplaceableGroup()
                // The stored handler is the first argument of O_2.a, with
                // ActivityComposables.INSTANCE.lambda11 passed alongside it. The two action items
                // pass lambda9 and lambda10 in the same position.
                O_2.a(
                    argument as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    ActivityComposables.INSTANCE.lambda11,
                    composer,
                    196614,
                    30
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        /**
         * Passes model on to BadgeContent, wrapped by Q.c_2.d under key -442041705, as the fourth
         * argument of E.f_2.a. The leading arguments are null or 0L.
         */
        private class BadgedBoxIconContent(
            private val model: MainViewModel
        ) : Function3<r.c_2, Composer, Int, Unit> {
            override fun invoke(boxScope: r.c_2, composer: Composer, changed: Int) {
                if ((changed and 0x11) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -415101078,
                            changed,
                            -1,
                            "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:412)"
                        )
                    }
                    E.f_2.a(
                        null,
                        0L,
                        0L,
                        Q.c_2.d(
                            -442041705,
                            true,
                            BadgeContent(model),
                            composer,
                            54
                        ),
                        composer,
                        0x0C00,
                        0x07
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                        // The return ends invoke right after the trace closes. With tracing off,
                        // control reaches the same end by falling through.
                        return
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }

        /**
         * Holds actionState for the first action item. Its handler is remembered the same way as
         * the content handler, and every click calls Activity.toggleAction with the captured
         * holder and true.
         */
        private class BottomBarActionItem(
            private val actionState: q0_2<Boolean>
        ) : Function3<r.c_2, Composer, Int, Unit> {
            override fun invoke(boxScope: r.c_2, composer: Composer, changed: Int) {
                if ((changed and 0x11) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -488685656,
                            changed,
                            -1,
                            "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:418)"
                        )
                    }
                    // Key 1514188900 gives this remember step its own group. Because of the Empty
                    // check that follows, the holder captured on the first pass stays in the
                    // handler.
                    composer.startReplaceableGroup(1514188900)
                    var argument = composer.rememberedValue()
                    if (argument == Composer.Empty) {
                        val activity = actionState
                        argument = object : Function0<Unit> {
                            override fun invoke() {
                                Activity.toggleAction(activity, true)
                            }
                        }
                        composer.updateRememberedValue(argument)
                    }
                    composer.endReplaceableGroup()
                    O_2.a(
                        argument as Function0<Unit>,
                        null,
                        false,
                        null,
                        null,
                        ActivityComposables.INSTANCE.lambda9,
                        composer,
                        196614,
                        30
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                        return
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }

        /**
         * Mirrors BadgedBoxIconContent, but wraps BadgeTextContent under key -1020115698 instead
         * of BadgeContent.
         */
        private class BadgedBoxBadgeContent(
            private val model: MainViewModel
        ) : Function3<r.c_2, Composer, Int, Unit> {
            override fun invoke(boxScope: r.c_2, composer: Composer, changed: Int) {
                if ((changed and 0x11) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -899976927,
                            changed,
                            -1,
                            "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:428)"
                        )
                    }
                    E.f_2.a(
                        null,
                        0L,
                        0L,
                        Q.c_2.d(
                            -1020115698,
                            true,
                            BadgeTextContent(model),
                            composer,
                            54
                        ),
                        composer,
                        0x0C00,
                        0x07
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                        return
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            /**
             * Shows the value of model.peerCount() as text. The mask 0x1FFFE leaves every optional text
             * parameter at its default.
             */
            private class BadgeTextContent(
                private val model: MainViewModel
            ) : Function3<E_2, Composer, Int, Unit> {
                override fun invoke(badgeScope: E_2, composer: Composer, changed: Int) {
                    if ((changed and 0x11) != 0x10 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1020115698,
                                changed,
                                -1,
                                "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Activity.kt:429)"
                            )
                        }
                        // model.peerCount() is read only on passes that run this body, so the text
                        // follows the value only when this lambda is composed again.
                        M0_2.b(
                            model.peerCount().toString(),
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            0,
                            0,
                            0x1FFFE
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                            return
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }
            }
        }

        /**
         * Same pattern as BottomBarActionItem, but for secondActionState. The handler is
         * remembered under key 1514213155, each click calls Activity.toggleSecondAction with the
         * captured holder and true, and lambda10 goes to O_2.a.
         */
        private class BottomBarSecondActionItem(
            private val secondActionState: q0_2<Boolean>
        ) : Function3<r.c_2, Composer, Int, Unit> {
            override fun invoke(boxScope: r.c_2, composer: Composer, changed: Int) {
                if ((changed and 0x11) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            1399687647,
                            changed,
                            -1,
                            "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:434)"
                        )
                    }
                    composer.startReplaceableGroup(1514213155)
                    var argument = composer.rememberedValue()
                    if (argument == Composer.Empty) {
                        val activity = secondActionState
                        argument = object : Function0<Unit> {
                            override fun invoke() {
                                Activity.toggleSecondAction(activity, true)
                            }
                        }
                        composer.updateRememberedValue(argument)
                    }
                    composer.endReplaceableGroup()
                    O_2.a(
                        argument as Function0<Unit>,
                        null,
                        false,
                        null,
                        null,
                        ActivityComposables.INSTANCE.lambda10,
                        composer,
                        196614,
                        30
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                        return
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

    /**
     * Floating button that asks the launcher for files of any type.
     */
    private class PermissionRequestContent(
        private val launcher: ActivityResultLauncher<Array<String>>
    ) : Function2<Composer, Int, Unit> {
        override fun invoke(composer: Composer, changed: Int) {
            if ((changed and 0x3) != 0x2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        169697480,
                        changed,
                        -1,
                        "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous> (Activity.kt:450)"
                    )
                }
                composer.startReplaceableGroup(1887529660)
                // Recreate the handler when the launcher instance changes
                val launcherChanged = composer.changedInstance(launcher)
                var argument = composer.rememberedValue()
                // changedInstance and rememberedValue both run on every pass, changedInstance
                // first, so the slots they read stay in the same order between passes.
                if (launcherChanged || argument == Composer.Empty) {
                    argument = object : Function0<Unit> {
                        override fun invoke() {
                            // Each click launches with a one-element array holding
                            // MimeType.allType().mimeType, which is read at click time rather than
                            // when the handler is built.
                            launcher.launch(arrayOf(MimeType.allType().mimeType))
                        }
                    }
                    composer.updateRememberedValue(argument)
                }
                composer.endReplaceableGroup()
                // The handler goes first to L_2.a, with lambda12 from ActivityComposables. The g_2
                // and I_2 arguments are recomputed on every pass that runs this body.
                L_2.a(
                    argument as Function0<Unit>,
                    null,
                    null,
                    g_2.a.a(composer, g_2.d),
                    0L,
                    I_2.b(I_2.a, 0.0f, 0.0f, 0.0f, 0.0f, 15, null),
                    null,
                    ActivityComposables.INSTANCE.lambda12,
                    composer,
                    0xC00000,
                    0x56
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                    return
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }

}
