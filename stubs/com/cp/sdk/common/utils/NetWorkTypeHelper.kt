/*
 * Replacement for NetWorkTypeHelper of the com.cp.sdk.common library (served by no registry): the
 * device's network type from the ConnectivityManager.
 */
package com.cp.sdk.common.utils

import android.content.Context
import android.net.ConnectivityManager

class NetWorkTypeHelper private constructor(private val context: Context) {
    /** 0: no network, 1: WiFi, 2: mobile, 3: another kind. */
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info == null || !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI -> 1
            info.type == ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }

    companion object {
        /** The helper; a [context] that is gone (null) falls back to the application. */
        @JvmStatic
        fun getInstance(context: Context?): NetWorkTypeHelper =
            NetWorkTypeHelper(context?.applicationContext ?: magicx.device.DeviceSdk.context())
    }
}
