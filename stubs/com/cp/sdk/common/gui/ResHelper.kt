/* Replacement for ResHelper of the com.cp.sdk.common library (served by no registry): screen facts. */
package com.cp.sdk.common.gui

import android.content.Context

object ResHelper {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
