/* Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"): the real names that the files call. */
package androidx.compose.material.icons

object Icons {
    object Filled
}
