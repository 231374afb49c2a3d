/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"): dp, a float as L0.h_2 has it. */
package androidx.compose.ui.unit

/**
 * A plain Float here, where Compose's dp is the Dp value class.
 */
val Int.dp: Float get() = L0.h_2.j(toFloat())
