/*
 * Replacement for RoundRectLayout of the com.cp.sdk.common library (served by no registry): a
 * RelativeLayout whose children are clipped to its rounded corners.
 */
package com.cp.sdk.common.gui

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout

class RoundRectLayout(context: Context) : RelativeLayout(context) {
    private var round = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, round)
        }
        clipToOutline = true
    }

    /** The corners' radius, in pixels. */
    fun setRound(radius: Float) {
        round = radius
        invalidateOutline()
    }
}
