/*
 * Shows a splash ad for the placement in the "sspName" extra (default "ql_kaiping"), finishing at
 * once if the placement is disabled, another ad is showing or quota is used up. A successful load
 * from AdViewFactory is rendered into container_splash_ad, and its show, close and no-ad callbacks
 * either set isShowAd or finish the screen. Analytics page events bracket resume and pause.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdView
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.view.ks.KsSplashHelper

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.umeng.analytics.MobclickAgent
import com.zm.module.clean.R

import kotlinx.android.synthetic.main.activity_scene_splash_ad.container_splash_ad
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SceneSplashActivity : AppCompatActivity() {

    private var adView: AdView? = null
    /**
     * Becomes true only when the ad reports it is shown; from then on back presses are swallowed.
     */
    private var isShowAd = false

    override fun onBackPressed() {
        if (!isShowAd) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_splash_ad)

        val sspName = intent?.getStringExtra("sspName") ?: "ql_kaiping"
        // Each of these early exits finishes before any ad load is started.
        if (!AdConfigManager.isAdEnabled(sspName)) {
            finish()
            return
        }

        if (AdConfigManager.isAdShowing()) {
            finish()
            return
        }

        val isCountValid = AdConfigManager.hasQuota(sspName)
        if (!isCountValid) {
            finish()
            return
        }

        val liveData = AdViewFactory.loadAd(sspName)
        if (liveData == null) {
            finish()
        } else {
            liveData.observe(this, Observer {
                // A null or failed result leaves the screen open until the six-second timer
                // finishes it.
                if (it != null && it.isSuccess()) {
                    KsSplashHelper.attach(
                        container_splash_ad,
                        supportFragmentManager
                    )
                    adView = AdRenderer.render(
                        it,
                        container_splash_ad
                    )
                    adView?.onShow { isShowAd = true }
                    adView?.onClose { finish() }
                    adView?.onNoAd { finish() }
                }
            })
        }

        // Close the splash after a fixed timeout whether or not an ad was shown (the wait ends
        // with the splash)
        lifecycleScope.launch {
            delay(6000)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView stays null when no ad was rendered, so nothing is destroyed then.
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(this::class.java.simpleName)
    }
}
