/*
 * Gives a view rounded corners by setting an outline provider and turning on clipping to that
 * outline.
 */
package com.zm.common.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Rounds a view's corners by clipping it to a rounded outline. */
object RoundCornerUtils {
    fun apply(view: View, radiusPx: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Reads the view's size each time the outline is asked for, so the corners stay
                // right after a resize; the radius is in pixels.
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx.toFloat())
            }
        }
        // Without this the outline only shapes the shadow and the content is not cut.
        view.clipToOutline = true
    }
}
