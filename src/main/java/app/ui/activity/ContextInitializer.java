package app.ui.activity;

import android.content.Context;

import h2.l_2;

/**
 * Captures the arguments for Initializers.initialize and runs it with the Context passed to k.
 */
public final class ContextInitializer implements l_2 {
    public final h2.a_2 scope;
    public final l_2 loader;
    public final Config config;
    public final Cache cache;
    public final Store store;

    /**
     * scope is taken last here and also passed last to initialize.
     */
    public ContextInitializer(l_2 loader, Config config, Cache cache, Store store, h2.a_2 scope) {
        this.loader = loader;
        this.config = config;
        this.cache = cache;
        this.store = store;
        this.scope = scope;
    }

    @Override
    public final Object k(Object p0) {
        // p0 must be a Context; any other type throws ClassCastException.
        return Initializers.initialize(this.loader, this.config, this.cache, this.store, this.scope, (Context) p0);
    }
}
