/*
 * Holds fourteen composable lambdas as static singletons. Each one is the result of calling c_2.b
 * with a key, false and one content object from this package. Callers get them through the
 * getLambda accessors, which return the stored value itself. The first three are Function3 values
 * whose content takes a receiver scope, a Composer and a changed mask. The rest are Function2
 * values that take only the Composer and the mask.
 */
package app.ui.activity;

import Q.c_2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ActivityComposables {
    /**
     * The accessors are instance methods, so callers go through this single instance to reach the
     * shared static fields.
     */
    public static final ActivityComposables INSTANCE = new ActivityComposables();
    /**
     * Each key passed to c_2.b equals the key its content class passes to traceEventStart; change both
     * together.
     */
    private static Function3 lambda1 = c_2.b(753339084, false, CancelButtonContent.INSTANCE);
    private static Function3 lambda2 = c_2.b(-554008893, false, OkButtonContent.INSTANCE);
    private static Function3 lambda3 = c_2.b(-1895022964, false, SwipeDismissContent.INSTANCE);
    /**
     * From here on the values are Function2: their content classes have no receiver parameter,
     * only the Composer and the changed mask.
     */
    private static Function2 lambda4 = c_2.b(-1967451176, false, Lambda4Content.INSTANCE);
    private static Function2 lambda5 = c_2.b(530238759, false, Lambda5Content.INSTANCE);
    private static Function2 lambda6 = c_2.b(2084517904, false, Lambda6Content.INSTANCE);
    private static Function2 lambda7 = c_2.b(36213807, false, Lambda7Content.INSTANCE);
    private static Function2 lambda8 = c_2.b(1873785574, false, Lambda8Content.INSTANCE);
    private static Function2 lambda9 = c_2.b(1370363269, false, Lambda9Content.INSTANCE);
    private static Function2 lambda10 = c_2.b(1239309436, false, Lambda10Content.INSTANCE);
    private static Function2 lambda11 = c_2.b(-1390445249, false, Lambda11Content.INSTANCE);
    private static Function2 lambda12 = c_2.b(1518096390, false, Lambda12Content.INSTANCE);
    private static Function2 lambda13 = c_2.b(-426856652, false, Lambda13Content.INSTANCE);
    private static Function2 lambda14 = c_2.b(1883300869, false, Lambda14Content.INSTANCE);

    /**
     * Each accessor returns the field rather than a new wrapper, so all callers share one instance
     * per lambda. The static initializers have already run by the time any accessor is called.
     */
    public final Function3 getLambda1() {
        return lambda1;
    }

    public final Function3 getLambda2() {
        return lambda2;
    }

    public final Function3 getLambda3() {
        return lambda3;
    }

    public final Function2 getLambda4() {
        return lambda4;
    }

    public final Function2 getLambda5() {
        return lambda5;
    }

    public final Function2 getLambda6() {
        return lambda6;
    }

    public final Function2 getLambda7() {
        return lambda7;
    }

    public final Function2 getLambda8() {
        return lambda8;
    }

    public final Function2 getLambda9() {
        return lambda9;
    }

    public final Function2 getLambda10() {
        return lambda10;
    }

    public final Function2 getLambda11() {
        return lambda11;
    }

    public final Function2 getLambda12() {
        return lambda12;
    }

    public final Function2 getLambda13() {
        return lambda13;
    }

    public final Function2 getLambda14() {
        return lambda14;
    }
}
