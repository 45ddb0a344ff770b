/*
 * Runs the launch-ad flow. When the fragment becomes visible it checks network, the no-ad switch,
 * the ad slot switch, the blacklist and the quota, and either moves on at once or starts a 6 s
 * fallback timer and loads the ad. A loaded ad goes from the loader's watcher into adLiveData and
 * on to adObserver, which renders it and reschedules the jump. The shared handler holds the
 * pending jump: showing the ad clears it, while close, complete, failure and the timer call
 * jumpToNextScreen. Pause, resume and destroy are passed on to the rendered ad view.
 */
package com.zm.clean.component

import ad.AdRenderer
import ad.AdView
import ad.AdViewFactory
import ad.data.AdStatusWatcher
import ad.repository.AdConfigManager
import ad.repository.AdData
import ad.repository.AdRepository
import ad.view.ks.KsSplashHelper

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.umeng.analytics.MobclickAgent
import com.zm.clean.R
import com.zm.common.BaseFragment
import com.zm.common.util.AppLogger

import configs.Constants

import kotlin.jvm.JvmField

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import repository.PageTimer

import utils.WidgetUpdater

/**
 * Splash screen that shows one "ql_kaiping" ad and then moves on. On a hot start (the app back
 * from the background) it goes back; otherwise it opens "/app/index".
 */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {
    /**
     * Filled by ARouter's Autowired injection from the isHotStartBack argument, and false unless
     * the caller passes it.
     */
    @Autowired(name = "isHotStartBack")
    @JvmField
    var hotStartBack: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash_ad, container, false)
    }

    private val tag = "SplashAdFragment"

    private val handler = android.os.Handler()

    private val adLiveData = MutableLiveData<AdData>()

    /**
     * The posted jump only runs while this fragment is still the router's current one. It first
     * detaches adObserver, so an ad arriving late is not rendered after leaving.
     */
    private fun scheduleJump(time: Long) {
        AppLogger.tag("adlog").info("delay jump , $time")
        handler.postDelayed({
            if (router.currentFragment() == this) {
                AppLogger.tag("adlog").info("请求加载时长超过6s , 进入开屏")
                AppLogger.tag("adlog").info("删除广告状态监听")
                adLiveData.removeObserver(adObserver)
                val adContainer = view?.findViewById<FrameLayout>(R.id.container_splash_ad)
                adContainer?.visibility = View.GONE

                jumpToNextScreen()
            }
        }, time)
    }


    /**
     * A hot start refreshes widgets and returns to the previous screen. A cold start preloads ads
     * and opens /app/index.
     */
    private fun jumpToNextScreen() {
        if (hotStartBack) {
            context?.let {
                WidgetUpdater.update(it)
            }
            router.back()
        } else {
            AdViewFactory.preloadAds()
            router.navigate("/app/index")
        }
    }

    private fun loadSplashAd() {
        val start = SystemClock.elapsedRealtime()
        // loadAd may return null, in which case nothing is watched and only the 6 s timer moves
        // the screen on.
        AdViewFactory.loadAd("ql_kaiping")?.watch(object : AdStatusWatcher<AdData>() {
            override fun onChanged(adData: AdData?) {
                AppLogger.tag("adlog").info("广告加载成功 ， 删除延迟消息")
                // Clearing every pending handler message cancels the 6 s fallback posted in
                // requestSplashAd.
                handler.removeCallbacksAndMessages(null)

                val duration =
                    SystemClock.elapsedRealtime() - start
                AppLogger.tag("adlog").info("广告加载成功 ， 耗时 ： $duration")
                AppLogger.tag("adlog").info("剩余进入开屏时间 ： ${6000 - duration}")
                // postValue hands the result to the main thread, where adObserver receives it.
                adLiveData.postValue(adData)
            }

        })

        val observer = object : Observer<AdData> {
            override fun onChanged(adData: AdData?) {
                // A null or unsuccessful result skips the ad and moves on at once.
                if (adData != null && adData.isSuccess()) {
                    // Removing itself first means at most one ad is rendered, even if more values
                    // are posted.
                    adLiveData.removeObserver(this)
                    val adContainer = view?.findViewById<FrameLayout>(R.id.container_splash_ad)
                    if (adContainer != null) {
                        KsSplashHelper.attach(adContainer, childFragmentManager)
                        adView = AdRenderer.render(adData, adContainer)

                        AdViewFactory.preloadAds()
                        val duration =
                            SystemClock.elapsedRealtime() - start
                        AppLogger.tag("adlog").info("广告加载成功 2， 耗时 ： $duration")
                        // The jump is scheduled for the rest of the 6000 ms budget, but never less
                        // than 3000 ms. For example, a 4500 ms load leaves 1500, which is raised
                        // to 3000, while a 2000 ms load leaves 4000.
                        var remainingTime = 6000 - duration
                        AppLogger.tag("adlog").info("剩余进入开屏时间 2： $remainingTime")
                        remainingTime = if (remainingTime < 3000) {
                            3000
                        } else {
                            remainingTime
                        }
                        scheduleJump(remainingTime)


                        // Once the ad shows, the pending jump is cancelled, so leaving then
                        // depends on onClose or onComplete.
                        adView?.onShow {
                            AppLogger.tag("adlog").info("广告展示了")
                            handler.removeCallbacksAndMessages(null)
                        }
                        adView?.onClose {
                            AppLogger.tag("adlog").debug("广告关闭了")
                            jumpToNextScreen()
                        }
                        adView?.onComplete {
                            jumpToNextScreen()
                        }
                    }
                } else {
                    jumpToNextScreen()
                }
            }
        }
        // Kept in a field so scheduleJump can detach it. observeForever is not tied to the
        // lifecycle, so removal must be explicit.
        adObserver = observer
        adLiveData.observeForever(observer)
    }

    private lateinit var adObserver: Observer<AdData>

    private var adView: AdView? = null


    private fun requestSplashAd() {
        val network = NetWorkTypeHelper.getInstance(context)
        if (network.getNetworkType() == 0) {
            // 没有网络直接进入主页
            jumpToNextScreen()
            return
        }

        if(Constants.noAd()){
            jumpToNextScreen()
            return
        }

        if (!AdConfigManager.isAdEnabled("ql_kaiping")) {
            jumpToNextScreen()
            return
        }

        if (AdConfigManager.isBlacklisted()) {
            // 在黑名单中
            AdRepository.report(
                event = "not_loading", reason = "kp_blacklist", extra = "", code = -1
            )
            jumpToNextScreen()
            return
        }
        if (!AdConfigManager.hasQuota("ql_kaiping")) {
            AdRepository.report(
                event = "not_loading", reason = "kp_uv_over", extra = "", code = -1
            )
            jumpToNextScreen()
            return
        }

        // Fallback: if no ad has been handled within 6 s, scheduleJump moves on without it.
        scheduleJump(6 * 1000)

        // Runs on GlobalScope regardless of the ad result, so preloading can still happen after
        // this fragment is gone.
        GlobalScope.launch {
            delay(4000)
            AppLogger.tag("adlog").info("4s后开启预加载")
            AdViewFactory.preloadAds()
        }


        loadSplashAd()
    }


    /**
     * Destroys the rendered ad and ends the page timer started in onFragmentVisible.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        AppLogger.tag("adlog").info("开屏页面关闭")
        PageTimer.end("kaiping_ad_page")
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
        MobclickAgent.onPageEnd(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        MobclickAgent.onPageStart(this::class.java.simpleName)
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // Checked before PageTimer.start, so with ads off the page timer is never started.
        if(Constants.noAd()){
            jumpToNextScreen()
            return
        }

        PageTimer.start("kaiping_ad_page")
        if (hotStartBack) {
            // view!! requires the view to exist whenever the fragment becomes visible.
            view!!.findViewById<ConstraintLayout>(R.id.root_view).setBackgroundResource(R.drawable.splash)
        }

        requestSplashAd()
    }

    /**
     * Back and Home return true, marking them as handled here, while other keys go to the base
     * class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            KeyEvent.KEYCODE_HOME -> {
                // 处理HOME键事件
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
