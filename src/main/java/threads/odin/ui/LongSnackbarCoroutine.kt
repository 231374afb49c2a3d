/*
 * Shows the open_failed string as a snackbar with a dismiss action that stays until dismissed;
 * showSnackbar suspends, so invoke returns only once the snackbar is gone.
 */
package threads.odin.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import resources.R

internal class LongSnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val activity: Activity
) {


    suspend operator fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(
            message = activity.getString(R.string.open_failed),
            withDismissAction = true,
            duration = SnackbarDuration.Indefinite
        )
    }

}
