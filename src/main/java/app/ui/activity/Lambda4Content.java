/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.b with
 * C.a_2.a applied to z.b_2.b_3.a and the value g_2.a gives for Y2.c_2.f. Around that call it opens
 * and closes an optional trace event.
 */
package app.ui.activity;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import Y2.c_2;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda4Content implements Function2 {
    public static final Lambda4Content INSTANCE = new Lambda4Content();

    Lambda4Content() {
    }

    public final void Content(Composer $composer, int $changed) {
        // Mask 3: skip only when the low bits equal 2, bit 1 set and bit 0 clear, and getSkipping() is true.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        // Start and end each have their own isTraceInProgress check, and the skip path returns
        // before either one.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1967451176, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-4.<anonymous> (Activity.kt:321)");
        }
        // c_2 here is the imported Y2.c_2, not a Composer helper. Only the text lookup receives
        // $composer, with 0 as its last argument.
        P_2.b(C.a_2.a(z.b_2.b_3.a), g_2.a(c_2.f, $composer, 0), null, 0L, $composer, 0, 12);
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
