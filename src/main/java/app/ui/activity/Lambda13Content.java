/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.b with
 * B.a_2.a applied to z.b_2.a.a() and the platform cancel string resolved by g_2.a. Around that
 * call it opens and closes an optional trace event.
 */
package app.ui.activity;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda13Content implements Function2 {
    public static final Lambda13Content INSTANCE = new Lambda13Content();

    Lambda13Content() {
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
            ComposerKt.traceEventStart(-426856652, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-13.<anonymous> (Activity.kt:820)");
        }
        // The platform string id is resolved with 6 as the last argument, as in the other
        // android.R lookups, whereas Y2 ids pass 0.
        P_2.b(B.a_2.a(z.b_2.a.a()), g_2.a(android.R.string.cancel, $composer, 6), null, 0L, $composer, 0, 12);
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
