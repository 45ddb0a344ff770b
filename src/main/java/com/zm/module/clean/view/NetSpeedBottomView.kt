/*
 * An image view whose alpha pulses between full and 0.3 from playAnim until stopAnim.
 */
package com.zm.module.clean.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The band under the speed-up panel that pulses while the speed-up runs. */
class NetSpeedBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /**
     * One cycle fades for 600 ms down to 0.3 and 600 ms back, repeating forever.
     */
    private val pulse = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f).apply {
        duration = 600
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
    }

    fun playAnim() = pulse.start()

    /**
     * cancel leaves the alpha where the pulse stopped; it does not reset it to 1.
     */
    fun stopAnim() = pulse.cancel()
}
