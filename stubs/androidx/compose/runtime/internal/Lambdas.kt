/* Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"): rememberComposableLambda. */
package androidx.compose.runtime.internal

import androidx.compose.runtime.Composer

fun rememberComposableLambda(key: Int, tracked: Boolean, block: Any, composer: Composer, changed: Int): Any =
    Q.c_2.d(key, tracked, block, composer, changed)
