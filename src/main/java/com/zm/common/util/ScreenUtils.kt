/*
 * Reads the screen size and converts dp to pixels from the application's display metrics.
 */
package com.zm.common.util

import android.util.TypedValue
import com.zm.common.BaseApplication

/** The screen's size, and dp in pixels. */
class ScreenUtils {
    companion object {
        /**
         * A getter, so every call reads the metrics again and sees a change such as a rotation.
         */
        private val metrics get() = BaseApplication.app.resources.displayMetrics

        fun getScreenWidth(): Int = metrics.widthPixels

        fun getScreenHeight(): Int = metrics.heightPixels

        /** The side of a thumbnail in a four-column grid. */
        fun getThumbnailSize(): Int = getScreenWidth() / 4

        /**
         * The result is truncated, not rounded: at a density of 1.5, 3 dp gives 4.5, which becomes
         * 4.
         */
        fun dpToPx(dp: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
