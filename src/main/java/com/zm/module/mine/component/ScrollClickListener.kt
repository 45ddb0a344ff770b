/*
 * Logs each tap coordinate that XYScrollView reports, at debug level, under the MineFragment tag.
 */
package com.zm.module.mine.component

import com.zm.common.util.AppLogger
import component.XYScrollView

/** Hears where the Mine tab was tapped (XYScrollView) and logs it. */
class ScrollClickListener : XYScrollView.OnClickXYListener {
    override fun onClickXY(x: Float, y: Float) {
        AppLogger.tag("MineFragment").debug("tap at $x, $y")
    }
}
