package i8

/**
 * Told by NetworkChangeReceiver whether the device is online.
 */
interface ConnectivityListener {
    fun onNetworkAvailable()
    fun onNetworkLost()
}
