/*
 * Shows the open_failed string as a short snackbar without a dismiss action, with invoke
 * suspending until the snackbar times out or is dismissed.
 */
package threads.odin.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import resources.R

internal class SnackbarCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val activity: Activity
) {



    suspend operator fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(
            message = activity.getString(R.string.open_failed),
            withDismissAction = false,
            duration = SnackbarDuration.Short
        )
    }

}
