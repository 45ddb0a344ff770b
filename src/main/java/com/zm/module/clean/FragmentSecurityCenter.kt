/*
 * Builds the security center tab, where six entries lead to the full-disk kill, account, payment,
 * battery, software and Wi-Fi checks. onCreateView inflates the layout, and initView then attaches
 * the click handlers and queues the ad load. Most handlers log an EventTracker event and a
 * BigDataReportV2 code before routing. The routing goes to a detail page when a CleanStatus check
 * returns true, and otherwise to the shared clean_succ result page with a type number and texts.
 * onFragmentVisible restyles the header from the virus-kill status. The ad is requested only when
 * the bottom frame has enough room below it.
 */
package com.zm.module.clean

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.NetworkUtils
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.kuePreferences
import helpers.EventTracker
import utils.CleanStatus

/**
 * 安全中心Fragment.
 */
@Route(path = "/module_security/main")
class FragmentSecurityCenter : TabFragment() {

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself. Passing the container still lets the root's layout params resolve against it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_security_center, container, false)
    }

    /**
     * Every lookup here goes through requireView(), so this must run after onCreateView has
     * returned a view. Otherwise requireView() throws IllegalStateException.
     */
    override fun initView() {
        super.initView()

        // The kill-all entry is the only one with no status check: it always navigates, with type
        // 24.
        requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all).setOnClickListener {
            // The four-item params list is category, action and two literal "null" strings, not
            // Kotlin nulls.
            EventTracker.track(
                eventName = "user_action",
                params = listOf("safe_center", "ql_safe_center_quanpan_click", "null", "null")
            )
            // Every report in this file uses the SAFE_CENTER_EN key with a short action code, for
            // example qp_c here, then zh_c, zf_c, dc_c, rj_c or rj_k, and wf_c or wf_l.
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "qp_c")
            router.navigate(
                path = "/module_clean/kill_virus",
                params = mapOf("title" to "全盘杀毒", "type" to 24)
            )
        }

        //账号检测
        requireView().findViewById<LinearLayout>(R.id.layout_account).setOnClickListener {
            EventTracker.track(
                eventName = "user_action",
                params = listOf("safe_center", "ql_safe_center_account_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zh_c")
            // The account, payment and software entries share the /module_security/main/account
            // route and differ only by index 0, 1 or 2. Their fallback result pages use types 25,
            // 26 and 28.
            if (CleanStatus.hasAccountSafeCheck()) {
                router.navigate(
                    path = "/module_security/main/account",
                    params = mapOf("index" to 0)
                )
            } else {
                router.navigate(
                    path = "/module_clean/main/clean_succ",
                    params = mapOf("type" to 25, "title" to "账号检测", "contentText" to "账号检测安全")
                )
            }
        }

        //支付环境
        requireView().findViewById<LinearLayout>(R.id.layout_pay_environment).setOnClickListener {
            EventTracker.track(
                eventName = "user_action",
                params = listOf("safe_center", "ql_safe_center_pay_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zf_c")
            // Same two-way routing as the account entry: index 1 when a payment risk is reported,
            // otherwise result type 26.
            if (CleanStatus.hasPayRisk()) {
                router.navigate(
                    path = "/module_security/main/account",
                    params = mapOf("index" to 1)
                )
            } else {
                router.navigate(
                    path = "/module_clean/main/clean_succ",
                    params = mapOf("type" to 26, "title" to "支付环境", "contentText" to "支付环境检测安全")
                )
            }
        }

        //电池医生
        requireView().findViewById<LinearLayout>(R.id.layout_battery_doctor).setOnClickListener {
            EventTracker.track(
                eventName = "user_action",
                params = listOf("safe_center", "ql_safe_center_battery_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "dc_c")
            // A true result from isBatteryOptimization() opens the battery doctor page. A false
            // result shows the result page with type 27.
            if (CleanStatus.isBatteryOptimization()) {
                router.navigate(path = "/module_security/main/battery_doctor")
            } else {
                router.navigate(
                    path = "/module_clean/main/clean_succ",
                    params = mapOf("type" to 27, "title" to "电池优化", "contentText" to "已达到最佳状态")
                )
            }
        }

        //软件检测
        requireView().findViewById<LinearLayout>(R.id.layout_soft_detection)
            .setOnClickListener {
                // Tracking happens only when hasAppRisk() is true. The other branch
                // navigates to the result page without reporting anything.
                if (CleanStatus.hasAppRisk()) {
                    //是否开启了软件管家
                    if (kuePreferences(Kue.getKue()).getBoolean("isOpen", false)) {
                        // The "isOpen" preference is read from kuePreferences with a default of
                        // false, so a missing key takes the soft_first branch. If the key is true,
                        // the branch reports rj_c and opens the account route at index 2.
                        EventTracker.track(
                            eventName = "user_action",
                            params = listOf(
                                "safe_center",
                                "ql_safe_center_software_click",
                                "null",
                                "null"
                            )
                        )
                        BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "rj_c")
                        router.navigate(
                            path = "/module_security/main/account",
                            params = mapOf("index" to 2)
                        )
                    } else {
                        //软件精管
                        EventTracker.track(
                            eventName = "user_action",
                            params = listOf(
                                "safe_center",
                                "ql_safe_center_software_refine_click",
                                "null",
                                "null"
                            )
                        )
                        // This branch reports its own code, rj_k, rather than rj_c, so the two
                        // software outcomes can be told apart in reports.
                        BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "rj_k")
                        router.navigate(path = "/module_security/main/soft_first")
                    }
                } else {
                    // With no app risk, the result page uses type 28, and no event is logged for
                    // this click.
                    router.navigate(
                        path = "/module_clean/main/clean_succ",
                        params = mapOf("type" to 28, "title" to "软件检测", "contentText" to "未发现恶意软件")
                    )
                }
            }

        //WIFI安全
        requireView().findViewById<LinearLayout>(R.id.layout_wifi_security)
            .setOnClickListener {
                EventTracker.track(
                    eventName = "user_action",
                    params = listOf("safe_center", "ql_safe_center_wifi_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_c")
                // wf_c is reported on every click, but wf_l only when NetworkUtils.isWifiConnected() is true.
                // Otherwise a toast is shown and nothing navigates.
                if (NetworkUtils.isWifiConnected()) {
                    EventTracker.track(
                        eventName = "user_action",
                        params = listOf(
                            "safe_center",
                            "ql_safe_center_wifi_link_success_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_l")
                    // This check is reached only with Wi-Fi connected. A true result opens the
                    // wifi_safety page, and a false result opens the result page with type 29.
                    if (CleanStatus.isWifiSafe()) {
                        router.navigate(path = "/module_security/main/wifi_safety")
                    } else {
                        router.navigate(
                            path = "/module_clean/main/clean_succ",
                            params = mapOf("type" to 29, "title" to "WIFI安全", "contentText" to "WIFI检测安全")
                        )
                    }
                } else {
                    ToastUtils.show("请先连接wifi后使用")
                }
            }

        //广告
        requireView().findViewById<FrameLayout>(R.id.frame_ad).post {
            //设置之后高度不够就不加载广告
            val minViewHeight = resources.getDimensionPixelOffset(R.dimen.dp_150)
            // Inside post() the layout pass has run, so bottom and y hold measured pixel values.
            // Example: root bottom 1800 and frame y 1500 leave 300 px. If dp_150 resolves to 450
            // px, the ad is skipped and the frame keeps its laid-out state.
            val bottomContainerBottom =
                (requireView().findViewById<NestedScrollView>(R.id.root_layout).bottom).toFloat()
            if (bottomContainerBottom - requireView().findViewById<FrameLayout>(R.id.frame_ad).y < minViewHeight) {
                return@post
            }
            loadAdView()
        }
    }

    /**
     * 加载广告
     */
    private fun loadAdView() {
        // These early returns leave the frame's visibility untouched. Only the paths further down,
        // after a request is attempted, set it to GONE.
        if (Constants.noAd() || AdConfigManager.isAdDisabled()) return
        // The placement key here must match the one passed to loadAd below, or the gate and the
        // request refer to different placements.
        if (!AdConfigManager.isAdEnabled("ql_aqzx_dialog1")) return
        // If loadAd returns null, nothing is observed and the run block hides the frame
        // straight away. A null or failed result collapses it too.
        AdViewFactory.loadAd("ql_aqzx_dialog1")?.observe(this@FragmentSecurityCenter) { data ->
            if (data == null || !data.isSuccess()) {
                // A null emission or one whose isSuccess() is false collapses the frame and stops
                // before rendering.
                requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
                return@observe
            }
            // render() may return null. In that case no close or no-ad callbacks are registered,
            // and the frame stays as render left it.
            val adView = AdRenderer.render(
                ad = data,
                container = requireView().findViewById<FrameLayout>(R.id.frame_ad),
            )
            // Closing the ad and the renderer reporting no ad both collapse the frame the same
            // way.
            adView?.onClose {
                requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
            }
            adView?.onNoAd {
                requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
            }
        } ?: kotlin.run {
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
        }
    }

    /**
     * needVirusKill() is read afresh on every call, so the header matches the status at the moment
     * the fragment is reported visible, not when it was created.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // CleanStatus.needVirusKill() chooses between two sets of header image, description text
        // and kill-all button style, so both branches must set all four.
        if (CleanStatus.needVirusKill()) {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg)
                .setImageResource(R.drawable.bg_main_top)
            (requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc)).text = "安全等级偏低"
            // Without a context, the text colour is skipped, but the background resource below is
            // still applied.
            context?.let {
                (requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)).setTextColor(
                    it.resources.getColor(R.color.color_F77120)
                )
            }
            (requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)).setBackgroundResource(R.drawable.bg_text_security_kill_21)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg)
                .setImageResource(R.drawable.bg_main_top2)
            (requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc)).text =
                "全盘保护已开启"
            context?.let {
                (requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)).setTextColor(
                    it.resources.getColor(R.color.color_36B36E)
                )
            }
            (requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)).setBackgroundResource(R.drawable.bg_text_security_health_21)
        }
    }

    /**
     * The page name "security_page" differs from the "safe_center" category used in the tracking
     * events.
     */
    override fun getPageName(): String {
        return "security_page"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
