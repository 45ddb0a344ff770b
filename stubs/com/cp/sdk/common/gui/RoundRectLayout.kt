/* Replacement for RoundRectLayout of the com.cp.sdk.common library (served by no registry): a RelativeLayout drawn inside a rounded rectangle. */
package com.cp.sdk.common.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.RelativeLayout

class RoundRectLayout(context: Context) : RelativeLayout(context) {
    private var radius = 0f
    private val clip = Path()

    /** The radius of its corners. */
    fun setRound(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clip.reset()
        clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
