package threads.odin.ui

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import b3.c_2

/**
 * Network callback that reports connectivity changes to the view model.
 */
class ConnectivityCallback internal constructor(
    private val viewModel: c_2
) : ConnectivityManager.NetworkCallback() {
    /**
     * Both becoming available and capability changes trigger the same view model refresh.
     */
    override fun onAvailable(network: Network) {
        viewModel.o()
    }

    /**
     * A lost network sets the status to UNKNOWN rather than to offline.
     */
    override fun onLost(network: Network) {
        viewModel.D(c_2.b_2.UNKNOWN)
    }

    override fun onCapabilitiesChanged(network: Network,
        networkCapabilities: NetworkCapabilities) {
        viewModel.o()
    }
}
