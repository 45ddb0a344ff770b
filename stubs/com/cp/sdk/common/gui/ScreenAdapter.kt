/*
 * Replacement for ScreenAdapter of the com.cp.sdk.common library (served by no registry): scales
 * sizes given for a 360 dp wide design to this screen's pixels.
 */
package com.cp.sdk.common.gui

import android.content.Context

object ScreenAdapter {
    private const val DESIGN_WIDTH_DP = 360f
    private var scale = 1f

    @JvmStatic
    fun init(context: Context) {
        scale = context.resources.displayMetrics.widthPixels / DESIGN_WIDTH_DP
    }

    @JvmStatic
    fun scale(size: Int): Int = Math.round(size * scale)
}
