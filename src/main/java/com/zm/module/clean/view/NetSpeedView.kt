/*
 * A RelativeLayout that plays a network speed-up animation: it inflates its layout, clears the
 * speed texts, and on request starts speedProgressView after a delay. Each progress callback
 * updates the current speed, and the final callback swaps to the result panel and plays the trophy
 * animation. One Handler holds the pending start, so release cancels it together with both
 * animations.
 */
package com.zm.module.clean.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.zm.module.clean.R
import kotlinx.android.synthetic.main.layout_view_netspeed.view.*
import java.text.DecimalFormat

class NetSpeedView  @JvmOverloads  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr)  {
    /** 开始加速的文字**/
    val MSG_PRE = "正在分析网络带宽"

    /** 正在加速的文字**/
    val MSG_DOIN = "正在提升上网速度"

    /** 完成加速的文字**/
    val MSG_END = "恭喜您，加速成功！"

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_netspeed, this, true)
        init()
    }

    /**
     * Created on first use, so it takes the looper of the thread that first touches it.
     */
    private val mHandler by lazy { Handler() }
    /**
     * Keeps one decimal place, e.g. 12.34 becomes "12.3".
     */
    private val df by lazy { DecimalFormat("0.0") }

    private fun init() {
        resetViews()
    }

    /**释放资源**/
    fun release() {
        mHandler.removeCallbacksAndMessages(null);
        lottie_trophy?.cancelAnimation()
        speedProgressView?.release()
    }

    private fun resetViews() {
        rel_addSpeed_content.visibility = View.VISIBLE
        ll_endSpeed.visibility = View.GONE
        lottie_trophy.visibility = View.GONE
        lottie_trophy.cancelAnimation()

        tv_curSpeed.text = ""
        tv_curSpeed_unit.text = "MB/s"

        tv_addSpeed.text = ""
        tv_addSpeed_unit.text = "MB/s"

        tv_endSpeed.text = ""
        tv_endSpeed_unit.text = "MB/s"

        speedProgressView.setProgress(0f, true)
    }

     /**
      * addedPercent is a fraction: with startNet 10 and addedPercent 0.3, the added speed shows
      * "3.0", the final speed "13.0" and the label "+30.0%".
      */
     fun setNetSpeedData(
        startNet : Float ,
        addedPercent: Float,
        delay: Long,
        duration: Long,
        startAnim :  ()->Unit = {},
        finishAnim:  (String) -> Unit ={} ,
    ) {
        resetViews()
        tv_curSpeed.text = df.format(startNet)
        tv_addSpeed.text = df.format(startNet * addedPercent)
        tv_net_desc.text = MSG_PRE
        // Drops a start still pending from an earlier call, so repeated calls start only the
        // latest animation.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed({
            speedProgressView.startAnimation(addedPercent, duration, {
                lottie_trophy.visibility = View.GONE
                lottie_trophy.cancelAnimation()
                startAnim.invoke()
            }, { percent ->
                rel_addSpeed_content.visibility = View.VISIBLE
                ll_endSpeed.visibility = View.GONE

                // percent comes from speedProgressView's progress callback; with startNet 10 and
                // percent 0.15 this shows "11.5".
                tv_curSpeed.text = df.format(startNet * (1 + percent))
                tv_addSpeed.text = df.format(startNet * addedPercent)
                tv_net_desc.text = MSG_DOIN
            }, {
                rel_addSpeed_content.visibility = View.GONE
                ll_endSpeed.visibility = View.VISIBLE

                lottie_trophy.visibility = View.VISIBLE
                lottie_trophy.playAnimation()

                val addPercent = "+${df.format(addedPercent * 100)}%"
                tv_add_percent.text=addPercent
                tv_endSpeed.text = "${df.format(startNet * (1 + addedPercent))}"

                tv_net_desc.text = MSG_END
                // The caller gets the Chinese result text with the same percent label shown on
                // screen.
                finishAnim.invoke("优化后速度${addPercent}")
            })
        }, delay)
    }
}
