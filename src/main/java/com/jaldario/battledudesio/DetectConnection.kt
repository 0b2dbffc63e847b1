package com.jaldario.battledudesio

import android.content.Context
import android.net.ConnectivityManager

/** Tells whether the device is connected to a network */
class DetectConnection {
    fun checkInternetConnection(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
