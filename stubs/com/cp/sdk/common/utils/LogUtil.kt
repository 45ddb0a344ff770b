/* Replacement for LogUtil of the com.cp.sdk.common library (served by no registry): its debug log. */
package com.cp.sdk.common.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun log(msg: String) {
        Log.d("LogUtil", msg)
    }
}
