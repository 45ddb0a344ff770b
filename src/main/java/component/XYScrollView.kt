/*
 * Watches every touch before the scroll view handles it. A down stores where it started, and an up
 * that stays within the touch slop on both axes counts as a tap.
 */
package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import kotlin.math.abs

/** A ScrollView that tells its listener where on the screen a tap (a touch that did not scroll) landed. */
class XYScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    interface OnClickXYListener {
        fun onClickXY(x: Float, y: Float)
    }

    private var listener: OnClickXYListener? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * The system's distance a finger may move before a touch counts as a drag.
     */
    private val slop = ViewConfiguration.get(context).scaledTouchSlop

    fun setOnClickXYListenr(listener: OnClickXYListener) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.rawX
            downY = ev.rawY
        } else if (ev.actionMasked == MotionEvent.ACTION_UP && abs(ev.rawX - downX) < slop && abs(ev.rawY - downY) < slop) {
            // Reports screen coordinates (rawX/rawY), not view coordinates, and the event still
            // goes on to scrolling below.
            listener?.onClickXY(ev.rawX, ev.rawY)
        }
        return super.dispatchTouchEvent(ev)
    }
}
