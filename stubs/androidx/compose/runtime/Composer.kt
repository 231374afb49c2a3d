/* Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"): ComposerKt's trace calls; tracing is never on. */
package androidx.compose.runtime

fun isTraceInProgress(): Boolean = false

fun traceEventStart(key: Int, dirty1: Int, dirty2: Int, info: String) {}

fun traceEventEnd() {}
