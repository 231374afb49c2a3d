/* Stand-in for Jetpack Compose foundation's gestures (see README, "Stand-ins"), under the generated name that the files use. */
package p

import kotlinx.coroutines.awaitCancellation

/** TapGestureDetectorKt. */
object A_2 {
    /** detectTapGestures: listens for taps until its scope ends. */
    suspend fun j(
        scope: n0.H_2, onDoubleTap: Any?, onLongPress: Any?, onPress: Any?, onTap: (a0.g_2) -> Unit, mask: Int,
        marker: Any?
    ) {
        // The tap's offset carries no position, and onDoubleTap, onLongPress and onPress are never
        // called, unlike Compose.
        scope.onTap = { onTap(a0.g_2()) }
        awaitCancellation()
    }
}
