/*
 * Supplies the label content for a button. Given the button's receiver scope, it resolves the
 * platform ok string through g_2.a and passes it to M0_2.b. Optional trace events surround that
 * call. invoke adapts a generic Function3 call by casting its three arguments and returns Unit.
 */
package app.ui.activity;

import E.M0_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import r.E_2;

import w0.g_2;

final class OkButtonContent implements Function3 {
    public static final OkButtonContent INSTANCE = new OkButtonContent();

    OkButtonContent() {
    }

    /**
     * Same skip rule as the cancel label: bit 4 set, bit 0 clear, and getSkipping() true.
     */
    public final void Content(E_2 $this$Button, Composer $composer, int $changed) {
        // A null receiver fails here, before the skip check or any trace event.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
        if (($changed & 17) == 16 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-554008893, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-2.<anonymous> (Activity.kt:218)");
        }
        // Only the resolved string and $composer change from call to call; every other argument to
        // M0_2.b is a constant, as in the cancel label.
        M0_2.b(g_2.a(android.R.string.ok, $composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        // changed is unboxed through Number, so a null or non-numeric argument throws before
        // Content runs.
        Content((E_2) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
