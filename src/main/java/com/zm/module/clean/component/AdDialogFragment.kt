/*
 * Shows a full-screen dialog with a title and text taken from the fragment arguments, plus an ad
 * for the slot named by sspName. initView fills in the text and starts a three-second countdown
 * that keeps the close button hidden. loadAd then reads the slot's rate and renders the ad into
 * frame_ad, showing lantern_lay while the ad is shown and hiding it when the ad closes.
 * onCloseClick reads the rate stored by loadAd and either leaves at once or first plays a
 * ql_close_video ad, leaving when that ad closes. onAttach switches the immersion bar on, and
 * onDestroyView switches it off and cancels the countdown.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdData
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.util.RoundCornerUtils
import com.zm.common.util.ScreenUtils
import com.zm.module.clean.R
import component.AroundMoveFrameLayout
import helpers.EventTracker
import utils.RateUtil

@Route(path = "/module_clean/main/ad_dialog")
class AdDialogFragment : BaseFragment() {
    /**
     * Kept so onDestroyView can cancel it and no further ticks toggle the countdown or close views
     * after teardown.
     */
    private var countDownTimer: CountDownTimer? = null

    // Configured rate for showing the close video; -1 when none applies
    private var rate = -1
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both base activity types are checked because each has its own initImmersionBar;
        // onDestroyView undoes this with false.
        if (activity is BaseActivity) {
            activity.initImmersionBar(true);
        }
        if (activity is BaseActivity2) {
            activity.initImmersionBar(true);
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //inflate():第一个参数是布局Id；第二个参数是根的View
        return inflater.inflate(R.layout.fragment_ad_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        if (activity is BaseActivity){
            (activity as BaseActivity).initImmersionBar(false)
        }
        if (activity is BaseActivity2){
            (activity as BaseActivity2).initImmersionBar(false)
        }

    }

    override fun initView() {
        super.initView()
        // Missing arguments or keys give empty strings, never null.
        val sspName = arguments?.getString("sspName", "") ?: ""
        val title =
            arguments?.getString("title", "") ?: ""
        val content =
            arguments?.getString("content", "") ?: ""
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<TextView>(R.id.tv_content).text =
            content
        // Without a slot name the dialog navigates back, but the rest of initView still runs after
        // this.
        if (sspName.isEmpty()) {
            if (activity is BaseActivity2) {
                router.back()
            } else {
                router.back()
            }
        }
        // Ticks every second for three seconds and shows the remaining time rounded up: 2995 ms
        // gives 2995/1000+1 = 3, 1990 gives 2 and 990 gives 1. onFinish then swaps the number for
        // the close button.
        countDownTimer = object : CountDownTimer(3000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<TextView>(R.id.tv_countDown)?.isVisible = true
                view?.findViewById<ImageView>(R.id.iv_close)?.isGone = true
                view?.findViewById<TextView>(R.id.tv_countDown)?.text =
                    (millisUntilFinished / 1000 + 1).toInt().toString()
            }

            override fun onFinish() {
                view?.findViewById<ImageView>(R.id.iv_close)?.isVisible = true
                view?.findViewById<TextView>(R.id.tv_countDown)?.isGone = true
            }
        }.start()
        loadAd(sspName)
        // Closing may first show the close video (onCloseClick), by the slot's configured rate.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick() }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    private fun loadAd(sspName: String) {
        // The rate is read before the enabled check but stored only for an enabled slot. A
        // disabled slot leaves rate at -1 and no ad, and closing then goes straight back.
        val rateStr = AdConfigManager.getConfigValue(sspName, "rate")
        if (!AdConfigManager.isAdEnabled(sspName)){
            return
        }
        // A null or empty value gives -1, and a non-numeric value makes toInt throw
        // NumberFormatException.
        rate = if (!rateStr.isNullOrEmpty()) {
            rateStr.toInt()
        } else {
            -1
        }
        RoundCornerUtils.apply(
            requireView().findViewById<FrameLayout>(R.id.frame_ad),
            ScreenUtils.dpToPx(6f).toInt()
        )
        // Null means no ad could be requested, so the dialog leaves. Otherwise results are
        // observed against the fragment's lifecycle, and only successful ones are rendered.
        val adData = AdViewFactory.loadAd(sspName)
        if (adData != null) {
            adData.observe(this, object : Observer<AdData?> {
                override fun onChanged(t: AdData?) {
                    t?.let {
                        if (it.isSuccess()) {
                            val adView = AdRenderer.render(
                                t,
                                requireView().findViewById<FrameLayout>(R.id.frame_ad)
                            )
                            // lantern_lay is visible only while the rendered ad is showing.
                            adView?.onShow {
                                view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.visibility =
                                    View.VISIBLE
                            }
                            adView?.onClose {
                                view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            })
        } else {
            if (activity is BaseActivity2) {
                router.back()
            } else {
                router.back()
            }
        }
    }

    // On close, a close video may be shown first, depending on the configured rate
    private fun onCloseClick() {
        // A negative rate closes without any video. The rate is negative when there is no config,
        // when the slot is disabled, or after a close video has already been tried.
        if (rate < 0) {
            if (activity is BaseActivity2) {
                router.back()
            } else {
                router.back()
            }
            return
        }
        if (!AdConfigManager.isAdEnabled("ql_close_video")) {
            if (activity is BaseActivity2) {
                router.back()
            } else {
                router.back()
            }
            return
        }
        // When RateUtil.calculation(rate) returns true, the close video is tried and its click is
        // tracked. Otherwise the dialog goes back and the plain close click is tracked.
        if (RateUtil.calculation(rate) && AdConfigManager.isAdEnabled("ql_close_video")) {
            EventTracker.track(
                "user_action",
                arrayListOf(
                    "null",
                    "dialog_pop_close_video_click",
                    "null",
                    "null",
                    "ql_close_video"
                )
            )
            // The reset makes any later click close directly instead of starting another video,
            // for example while the video loads or when loadAd returns null.
            rate = -1
            val adData = AdViewFactory.loadAd("ql_close_video")
            adData?.observe(this@AdDialogFragment, object : Observer<AdData?> {
                override fun onChanged(t: AdData?) {
                    t?.let {
                        if (it.isSuccess()) {
                            // The close video replaces the content of the same frame_ad, and the
                            // dialog leaves only when that ad's onClose fires.
                            val adView =
                                AdRenderer.render(
                                    t,
                                    requireView().findViewById(R.id.frame_ad)
                                )
                            adView?.onClose {
                                if (activity is BaseActivity2) {
                                    router.back()
                                } else {
                                    router.back()
                                }

                            }
                        }
                    }
                }
            })
        } else {
            if (activity is BaseActivity2) {
                router.back()
            } else {
                router.back()
            }
            EventTracker.track(
                "user_action",
                arrayListOf(
                    "null",
                    "dialog_pop_close_click",
                    "null",
                    "null",
                    "ql_close_video"
                )
            )
        }
    }

}
