/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.b with
 * C.c_2.a applied to z.b_2.b_3.a and the value g_2.a gives for Y2.c_2.g. Around that call it opens
 * and closes an optional trace event.
 */
package app.ui.activity;

import C.c_2;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda11Content implements Function2 {
    public static final Lambda11Content INSTANCE = new Lambda11Content();

    Lambda11Content() {
    }

    public final void Content(Composer $composer, int $changed) {
        // Skipped when ($changed & 3) == 2 and getSkipping() holds.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        // Start and end each have their own isTraceInProgress check, and the skip path returns
        // before either one.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1390445249, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-11.<anonymous> (Activity.kt:443)");
        }
        // The first argument does not depend on the Composer. Only the text lookup receives
        // $composer, with 0 as its last argument.
        P_2.b(c_2.a(z.b_2.b_3.a), g_2.a(Y2.c_2.g, $composer, 0), null, 0L, $composer, 0, 12);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // changed is unboxed through Number; a null or non-numeric value throws ClassCastException
        // or NullPointerException.
        Content((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
