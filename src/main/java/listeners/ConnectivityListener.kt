package listeners

/**
 * Told by NetworkChangeReceiver whether the device is online.
 */
interface ConnectivityListener {
    fun onNetworkAvailable()
    fun onNetworkLost()
}
