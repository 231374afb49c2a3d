/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"): the real names that the files call. */
package androidx.compose.ui

typealias Modifier = U.i_2
