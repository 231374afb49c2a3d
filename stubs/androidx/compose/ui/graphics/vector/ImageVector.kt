/* Stand-in for Jetpack Compose UI (see README, "Stand-ins"): an icon, known by its name. */
package androidx.compose.ui.graphics.vector

class ImageVector(val name: String)
