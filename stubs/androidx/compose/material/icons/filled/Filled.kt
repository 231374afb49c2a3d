/* Stand-in for Jetpack Compose's material icons (see README, "Stand-ins"): each icon known by its name. */
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Builds a new ImageVector on every read, unlike Compose's icons, which are built once and cached.
 */
val Icons.Filled.Share: ImageVector get() = ImageVector("Share")
val Icons.Filled.MoreVert: ImageVector get() = ImageVector("MoreVert")
val Icons.Filled.Menu: ImageVector get() = ImageVector("Menu")
val Icons.Filled.Close: ImageVector get() = ImageVector("Close")
