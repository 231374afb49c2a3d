/*
 * Forwards system network events to MainViewModel: onAvailable and onCapabilitiesChanged both call
 * online(), and onLost sets the status to UNKNOWN, so any capability update takes the same path as
 * a newly available network.
 */
package threads.odin.ui

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities


/**
 * Network callback that reports connectivity changes to the view model.
 */
class ConnectivityCallback internal constructor(
    private val viewModel: MainViewModel
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        viewModel.online()
    }

    override fun onLost(network: Network) {
        viewModel.setStatus(MainViewModel.Status.UNKNOWN)
    }

    override fun onCapabilitiesChanged(network: Network,
        networkCapabilities: NetworkCapabilities) {
        viewModel.online()
    }
}
