/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it resolves Y2.c_2.d
 * through g_2.a and passes the result to M0_2.b, the same call the button labels make. Around that
 * call it opens and closes an optional trace event.
 */
package app.ui.activity;

import E.M0_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import Y2.c_2;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda7Content implements Function2 {
    public static final Lambda7Content INSTANCE = new Lambda7Content();

    Lambda7Content() {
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
            ComposerKt.traceEventStart(36213807, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-7.<anonymous> (Activity.kt:372)");
        }
        // c_2 is the imported Y2.c_2. Apart from the resolved text and $composer, every argument
        // to M0_2.b is a constant, the same as in the button label content.
        M0_2.b(g_2.a(c_2.d, $composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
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
