/*
 * Content for a SwipeToDismissBox receiver. It builds a modifier from i_2.a_5 through layout
 * p_2.f, then foundation a_2.b with a color taken from S_2. It opens a reusable layout node and
 * writes the measure policy, composition locals, key hash and modifier into it through D1_2. It
 * emits one P_2.b child inside the node and then closes it.
 */
package app.ui.activity;

import E.P_2;
import E.Q_2;
import E.S_2;

import I.D1_2;
import I.j_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import I.y_2;

import kotlin.Unit;

import U.c_2;
import U.h_2;
import U.i_2;

import androidx.compose.foundation.layout.d_2;
import androidx.compose.foundation.layout.f_2;

import kotlin.jvm.functions.Function3;

import r.E_2;

import t0.g_2;

final class SwipeDismissContent implements Function3 {
    public static final SwipeDismissContent INSTANCE = new SwipeDismissContent();

    SwipeDismissContent() {
    }

    public final void Content(E_2 $this$SwipeToDismissBox, Composer $composer, int $changed) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$SwipeToDismissBox, "$this$SwipeToDismissBox");
        if (($changed & 17) == 16 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1895022964, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-3.<anonymous> (Activity.kt:252)");
        }
        i_2.a_2 companion = i_2.a_5;
        i_2 filled = androidx.compose.foundation.layout.p_2.f(companion, 0.0f, 1, null);
        // The color is read through $composer on every run of this body, and the modifier is
        // rebuilt from it each time rather than remembered.
        long color = S_2.a.a($composer, S_2.b).i();
        i_2 modifier = androidx.compose.foundation.a_2.b(filled, color, null, 2, null);
        // The alignment from c_2.a.f() and false go into d_2.h. Its result is later written into
        // the node as the measure policy.
        r0.E_2 measurePolicy = d_2.h(c_2.a.f(), false);
        // The key hash, local map and materialized modifier are all read from $composer before
        // startReusableNode, keeping the order shown.
        int compositeKeyHash = j_2.a($composer, 0);
        y_2 localMap = $composer.getCurrentCompositionLocalMap();
        i_2 materialized = h_2.e($composer, modifier);
        g_2.a_2 nodeCompanion = g_2.l;
        // The constructor is only called, through createNode, when inserting; reused nodes never
        // call it.
        kotlin.jvm.functions.Function0 constructor = nodeCompanion.a();
        // j_2.c() runs when getApplier() is null, before startReusableNode() opens the node.
        if ($composer.getApplier() == null) {
            j_2.c();
        }
        $composer.startReusableNode();
        // When getInserting() is true a node is built from constructor; otherwise useNode() is called.
        if ($composer.getInserting()) {
            $composer.createNode(constructor);
        } else {
            $composer.useNode();
        }
        Composer updater = D1_2.a($composer);
        // Each D1_2.b call pairs one value with one of nodeCompanion's setters, in this order:
        // measure policy, locals, hash and then modifier.
        D1_2.b(updater, measurePolicy, nodeCompanion.c());
        D1_2.b(updater, localMap, nodeCompanion.e());
        kotlin.jvm.functions.Function2 setHash = nodeCompanion.b();
        // The hash is written only on getInserting() or when the stored value differs, so repeat passes with
        // the same hash skip apply().
        if (updater.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(updater.rememberedValue(), Integer.valueOf(compositeKeyHash))) {
            updater.updateRememberedValue(Integer.valueOf(compositeKeyHash));
            updater.apply(compositeKeyHash, setHash);
        }
        D1_2.b(updater, materialized, nodeCompanion.d());
        f_2 boxScope = f_2.a;
        // The child is emitted between the node's start and endNode, so it becomes this node's
        // only child. Here the third argument is Q_2.b(companion), where the other lambdas pass
        // null.
        P_2.b(B.b_2.a(z.b_2.a_2.a), w0.g_2.a(android.R.string.untitled, $composer, 6), Q_2.b(companion), 0L, $composer, 384, 8);
        // endNode() closes what startReusableNode() opened above; keep the pair intact.
        $composer.endNode();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        // changed is unboxed through Number, and scope is cast to E_2 before Content checks it for
        // null.
        Content((E_2) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
