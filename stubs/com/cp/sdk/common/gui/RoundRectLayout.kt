/*
 * Replacement for RoundRectLayout of the com.cp.sdk.common library (served by no registry): a
 * RelativeLayout whose content is clipped to a rectangle with round corners.
 */
package com.cp.sdk.common.gui

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout

class RoundRectLayout(context: Context) : RelativeLayout(context) {
    /** Rounds the corners by [radius] pixels. */
    fun setRound(radius: Int) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        clipToOutline = true
    }
}
