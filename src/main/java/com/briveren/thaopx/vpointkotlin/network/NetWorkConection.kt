package com.briveren.thaopx.vpointkotlin.network

import android.content.Context
import android.net.ConnectivityManager

object NetWorkConection {
    /**
     * True when the device has an active network that is connected.
     */
    fun isNEtworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
