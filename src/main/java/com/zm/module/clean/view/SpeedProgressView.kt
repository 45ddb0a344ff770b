/*
 * A View that draws a faint green track at alpha 60 and a solid fill whose width is progress times
 * the view width. setProgress either jumps or animates over 300 ms from the current fill, while
 * startAnimation fills from 0 to 1 over a given duration and reports a scaled gain. Both store
 * into one animator field, so starting either cancels the running one, and release cancels it too.
 */
package com.zm.module.clean.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The speed-up's progress bar: it fills while the speed rises to its target. */
class SpeedProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#32C06C") }
    private var progress = 0f
    private var animator: ValueAnimator? = null

    /** Fills [progress] (0 to 1) of the bar, at once or moving there. */
    fun setProgress(progress: Float, immediately: Boolean) {
        // Cancelled first so that two animators never write progress at once.
        animator?.cancel()
        if (immediately) show(progress) else animator = animate(this.progress, progress, 300).apply { start() }
    }

    /**
     * Fills the bar over [duration], telling [onProgress] the gain reached so far (0 up to
     * [targetPercent]); [onStart] and [onEnd] when it starts and ends.
     */
    fun startAnimation(targetPercent: Float, duration: Long, onStart: () -> Unit, onProgress: (Float) -> Unit, onEnd: () -> Unit) {
        animator?.cancel()
        animator = animate(0f, 1f, duration).apply {
            // animatedFraction runs from 0 to 1, so with targetPercent 40 the halfway point
            // reports 20.
            addUpdateListener { onProgress(it.animatedFraction * targetPercent) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = onStart()

                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also fires after a cancel; onEnd runs only when the fill
                    // actually reached 1, so an interrupted fill reports no completion.
                    if (progress >= 1f) onEnd()
                }
            })
            start()
        }
    }

    fun release() {
        animator?.cancel()
        animator = null
    }

    private fun animate(from: Float, to: Float, duration: Long) = ValueAnimator.ofFloat(from, to).setDuration(duration).apply {
        // Every animator writes the fill through show, which stores the value and redraws.
        addUpdateListener { show(it.animatedValue as Float) }
    }

    private fun show(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // One paint draws both rectangles, so alpha must be restored to 255 before the fill is
        // drawn.
        paint.alpha = 60
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.alpha = 255
        canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
    }
}
