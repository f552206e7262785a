/*
 * Tells the attached listener, on each broadcast it receives, whether NetworkUtils reports a
 * connected network or a lost one. With no listener set, it does nothing.
 */
package com.daldadex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.support.NetworkUtils
import listeners.ConnectivityListener

class NetworkChangeReceiver : BroadcastReceiver() {

    var connectivityListener: ConnectivityListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        this.connectivityListener?.let {
            if (NetworkUtils.isNetworkConnected(context))
                it.onNetworkAvailable()
            else it.onNetworkLost()
        }
    }
}
