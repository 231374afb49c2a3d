/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.b with
 * C.b_2.a applied to z.b_2.b_3.a and the platform untitled string resolved by g_2.a. Around that
 * call it opens and closes an optional trace event.
 */
package app.ui.activity;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda6Content implements Function2 {
    public static final Lambda6Content INSTANCE = new Lambda6Content();

    Lambda6Content() {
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
            ComposerKt.traceEventStart(2084517904, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-6.<anonymous> (Activity.kt:362)");
        }
        // The platform string id is resolved with 6 as the last argument, as in the other
        // android.R lookups, whereas Y2 ids pass 0.
        P_2.b(C.b_2.a(z.b_2.b_3.a), g_2.a(android.R.string.untitled, $composer, 6), null, 0L, $composer, 0, 12);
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
