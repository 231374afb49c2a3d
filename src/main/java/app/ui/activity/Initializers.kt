package app.ui.activity

import android.content.Context

/** The settings that an initialisation is set up with. */
class Config

/** Where an initialisation keeps what it made. */
class Cache

/** Where an initialisation stores what it made. */
class Store

object Initializers {
    /** Opens the scope, then runs the loader for the context and gives what it loaded. */
    @JvmStatic
    fun initialize(
        loader: (Context) -> Any?, config: Config, cache: Cache, store: Store, scope: () -> Any?,
        context: Context
    ): Any? {
        scope()
        return loader(context)
    }
}
