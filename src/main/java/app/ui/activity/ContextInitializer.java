/*
 * Defers a call to Initializers.initialize until a Context is available. The other five arguments
 * are held in final fields that the constructor sets once.
 */
package app.ui.activity;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Captures the arguments for Initializers.initialize and runs it with the Context passed to invoke.
 */
public final class ContextInitializer implements Function1 {
    public final Function0 scope;
    public final Function1 loader;
    public final Config config;
    public final Cache cache;
    public final Store store;

    public ContextInitializer(Function1 loader, Config config, Cache cache, Store store, Function0 scope) {
        this.loader = loader;
        this.config = config;
        this.cache = cache;
        this.store = store;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object p0) {
        // p0 is cast to Context, so any other argument type throws ClassCastException. The value
        // returned by initialize is passed back unchanged.
        return Initializers.initialize(this.loader, this.config, this.cache, this.store, this.scope, (Context) p0);
    }
}
