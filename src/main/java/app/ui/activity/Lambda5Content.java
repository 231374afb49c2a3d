/*
 * Composable content with no receiver. Unless the changed mask lets it skip, it calls P_2.b with
 * B.c_2.a applied to z.b_2.a.a() and the value g_2.a gives for Y2.c_2.u. Around that call it opens
 * and closes an optional trace event.
 */
package app.ui.activity;

import B.c_2;

import E.P_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import w0.g_2;

final class Lambda5Content implements Function2 {
    public static final Lambda5Content INSTANCE = new Lambda5Content();

    Lambda5Content() {
    }

    public final void Content(Composer $composer, int $changed) {
        // Same skip rule as the other composer-only lambdas: low two bits equal 2 and getSkipping() true.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        // Start and end each have their own isTraceInProgress check, and the skip path returns
        // before either one.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(530238759, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-5.<anonymous> (Activity.kt:354)");
        }
        // c_2 here is the imported B.c_2, while the text id comes from the fully qualified Y2.c_2.
        // Only g_2.a receives $composer.
        P_2.b(c_2.a(z.b_2.a.a()), g_2.a(Y2.c_2.u, $composer, 0), null, 0L, $composer, 0, 12);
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
