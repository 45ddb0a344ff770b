package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.zm.common.util.AppLogger

object ReverseButtonAnimUtils {

    /**
     * Grows the view from scale 0 to 1, then pulses it between 1 and 0.9 with no end. The returned
     * set plays both, so cancelling, pausing or resuming it acts on the pulse too.
     */
    fun startAnim(view: View?, duration: Long = 750L): AnimatorSet {
        val animatorSet = AnimatorSet()
        val startX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
        val startY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
        startY.addPauseListener(object : Animator.AnimatorPauseListener {
            override fun onAnimationPause(animation: Animator?) {
                AppLogger.tag("ReverseButtonAnimUtils").info("animator onAnimationPause")
            }

            override fun onAnimationResume(animation: Animator?) {
                AppLogger.tag("ReverseButtonAnimUtils").info("animator onAnimationResume")
            }

        })
        // A duration on the set overrides its children, so the grow takes 1000 ms on both axes.
        animatorSet.duration = 1000L
        val relayAnimatorSet = AnimatorSet()
        val endX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f)
        val endY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f)
        // Each pulse leg takes duration (750 ms by default). REVERSE with INFINITE repeats gives 1→0.9→1→0.9 and so on.
        relayAnimatorSet.duration = duration
        endX.repeatMode = ValueAnimator.REVERSE
        endY.repeatMode = ValueAnimator.REVERSE
        endX.repeatCount = ValueAnimator.INFINITE
        endY.repeatCount = ValueAnimator.INFINITE

        relayAnimatorSet.play(endX).with(endY)
        animatorSet.play(startX).with(startY)
        // The pulse starts only after the grow ends, so the two never drive scale at once.
        val wholeSet = AnimatorSet()
        wholeSet.playSequentially(animatorSet, relayAnimatorSet)
        wholeSet.start()
        view?.let { running[it] = wholeSet }
        return wholeSet
    }

    /** The set that startAnim last started on each view, so stopAnim can end its endless pulse. */
    private val running = java.util.WeakHashMap<View, AnimatorSet>()

    fun stopAnim(view: View?) {
        view?.clearAnimation()
        running.remove(view)?.cancel()
    }
}
