/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.a with
 * the value w0.c_2.c gives for Y2.a_2.m and the value g_2.a gives for Y2.c_2.e. Around that call
 * it opens and closes an optional trace event.
 */
package app.ui.activity;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import w0.c_2;
import w0.g_2;

final class Lambda12Content implements Function2 {
    public static final Lambda12Content INSTANCE = new Lambda12Content();

    Lambda12Content() {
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
            ComposerKt.traceEventStart(1518096390, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-12.<anonymous> (Activity.kt:457)");
        }
        // Both lookups receive $composer and 0. The lambdas that resolve android.R strings pass 6
        // instead.
        P_2.a(c_2.c(Y2.a_2.m, $composer, 0), g_2.a(Y2.c_2.e, $composer, 0), null, 0L, $composer, 0, 12);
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
