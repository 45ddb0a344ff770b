/*
 * Runs a tab screen that shows a security-center panel and a set of storage category rows, and
 * sends each tap to another screen through the router after one EventTracker event and one
 * BigDataReportV2 report. Each time the fragment becomes visible, onFragmentVisible restyles the
 * header from CleanStatus.needVirusKill(). Only when the parent fragment is the router's current
 * one does it also request a media scan, check permissions and start size loading.
 * checkPermissions can queue the shared permission dialog, whose permission button calls
 * requestPermissions, and a storage grant there reloads the sizes. Sizes are computed in a
 * GlobalScope coroutine and written back to the views through a Handler.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdData

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.NetworkUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.util.AppLogger
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.common.util.ToastUtils
import com.zm.module.clean.R

import component.PermissionDialog

import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences

import helpers.EventTracker

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_security_center.*
import kotlinx.android.synthetic.main.fragment_slimming.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import utils.AppLauncher
import utils.CleanStatus
import utils.file.FileCategoryHelper
import utils.file.FileSizeCallback
import utils.file.FileUtils

/**
 * 全面优化
 */
@Route(path = "/module_clean/slimming")
class SecurityOptimizationFragment : TabFragment() {

    /**
     * Created once per fragment instance and reused. showAgreementDialog resets its flags and
     * callbacks on this same object before each enqueue instead of building a new dialog.
     */
    private var permissionDialog = PermissionDialog.newInstance() // 用户协议

    /**
     * Lazy, so the RxPermissions wrapper is built on first use rather than when the fragment
     * object is constructed. Both checkPermissions and requestPermissions share this single
     * instance.
     */
    private val rxPermissions by lazy {
        RxPermissions(this@SecurityOptimizationFragment).apply {
            setLogging(false)
        }
    }

    /**
     * Error consumer for the permission subscription in requestPermissions. It only prints the
     * stack trace, so a failed request changes nothing on screen.
     */
    object ThrowableLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the grant state of the three permissions without prompting the user. In audit mode
     * location counts as granted, which matches requestPermissions not asking for it then. The
     * dialog opens if any one is missing. For example, storage granted, phone denied and location
     * granted leads to showAgreementDialog(true, false, true).
     */
    private fun checkPermissions() {
        val isStorageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val isPhoneGranted = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        var isLocationGranted = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Constants.isAuditMode()) {
            isLocationGranted = true
        }
        if (!isStorageGranted || !isPhoneGranted || !isLocationGranted) {
            showAgreementDialog(isStorageGranted, isPhoneGranted, isLocationGranted)
        }
    }

    /**
     * Built with the context attached at first use, and that helper instance is kept for the
     * fragment's lifetime.
     */
    private val fileCategoryHelper by lazy {
        FileCategoryHelper(context)
    }

    /**
     * Created with the looper of the thread that constructs the fragment. loadTypeSizes posts
     * every label update through it, so the writes leave the coroutine's worker thread.
     */
    private val handler = Handler()

    /**
     * Every storage row follows the same steps: an EventTracker event with page 'qingli_ss' and a
     * row-specific action name, then a BigDataReportV2 report under SLIMMING_PAGE_EN with a short
     * code, then a route. The album and video routes carry no arguments. The music, document and
     * install-package routes pass a FileCategory as 'type'.
     */
    private fun setupCategoryClicks() {
        album_layout.setOnClickListener {
            // 相册
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_picture_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "tp_c")
            router.navigate("/module_clean/slimming/album")
        }
        video_layout.setOnClickListener {
            // 视频
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_video_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "vd_c")
            router.navigate("/module_clean/slimming/video")
        }
        music_layout.setOnClickListener {
            // 音乐
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_audio_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "yy_c")
            router.navigate(
                "/module_clean/slimming/music",
                mapOf("type" to FileCategoryHelper.FileCategory.Music)
            )
        }
        doc_layout.setOnClickListener {
            // 文档
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_doc_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "wd_c")
            // The document row passes FileCategory.Doc even though the route path names it
            // 'document'. The target reads the category from the 'type' key.
            router.navigate(
                "/module_clean/slimming/document",
                mapOf("type" to FileCategoryHelper.FileCategory.Doc)
            )
        }
        wechat_layout.setOnClickListener {
            // 微信
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_wx_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "wx_c")
            // The WeChat and QQ rows share this route and both pass index 0. Only the 'type' value
            // differs: 19 here and 20 below.
            router.navigate(
                "/module_clean/slimming/qq",
                mapOf("index" to 0, "type" to 19)
            )
        }
        qq_layout.setOnClickListener {
            // QQ
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_qq_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "qq_c")
            router.navigate(
                "/module_clean/slimming/qq",
                mapOf("index" to 0, "type" to 20)
            )
        }
        install_package_layout.setOnClickListener {
            // 安装包
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "qingli_ss",
                    "ql_ss_install_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "az_c")
            router.navigate(
                "/module_clean/slimming/install_package",
                mapOf("type" to FileCategoryHelper.FileCategory.Apk)
            )
        }
    }

    /**
     * Loads the 'ql_sjss_dialog1' ad into frame_ad, but only when audit mode is off and the slot
     * is enabled. If loadAd returns null, the frame is hidden at once. Otherwise the observer
     * renders a successful result and hides the frame when the rendered view reports close or no
     * fill. A null or failed result returns early and leaves the frame as it was.
     */
    private fun initDialogAd() {
        if (Constants.isAuditMode()) return
        if (!AdConfigManager.isAdEnabled("ql_sjss_dialog1")) return
        AdViewFactory.loadAd("ql_sjss_dialog1")
            ?.observe(this, Observer<AdData?> { adData ->
                if (adData == null || !adData.isSuccess()) return@Observer
                val view = AdRenderer.render(adData, frame_ad)
                view?.onClose { frame_ad.visibility = View.GONE }
                view?.onNoAd { frame_ad.visibility = View.GONE }
            }) ?: run {
            // This Elvis branch runs only when loadAd itself returns null, not when the observed
            // data later fails.
            frame_ad.visibility = View.GONE
        }
    }

    /**
     * Starts a coroutine that asks fileCategoryHelper for the size of each category and writes the
     * formatted value into the matching label. The try block guards only the launch call. It is
     * called from onFragmentVisible and from the storage-granted branch of requestPermissions, so
     * it can run several times. Each run simply overwrites the labels.
     */
    private fun loadTypeSizes() {
        try {
            GlobalScope.launch {
                fileCategoryHelper.calculateSizes(object : FileSizeCallback {
                    // Called once for each category the helper reports. Categories without a label
                    // here fall into the else branch and are ignored.
                    override fun onSizeCalculated(fileCategory: FileCategoryHelper.FileCategory, size: Long) {
                        when (fileCategory) {
                            FileCategoryHelper.FileCategory.ALBUM -> {
                                // Uses safe calls because the view may be gone by the time the
                                // posted runnable runs. A null view just skips the write.
                                handler.post{tv_album_size?.text = FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.Video -> {
                                handler.post{tv_video_size?.text = FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.Music -> {
                                handler.post{tv_music_size?.text = FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.Doc -> {
                                handler.post{tv_doc_size?.text =
                                    FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.QQ -> {
                                handler.post{tv_qq_size?.text = FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.WeChat -> {
                                handler.post{tv_wechat_size?.text =
                                    FileUtils.formatSize(size)}
                            }
                            FileCategoryHelper.FileCategory.Apk -> {
                                handler.post{tv_install_package_size?.text = FileUtils.formatSize(size)}
                            }
                            else -> {
                                (Unit)
                            }
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Wires the security-center entries. Most of them track with page 'safe_center', report under
     * SAFE_CENTER_EN, and then choose a route from a CleanStatus check. When the check is true
     * they open the detail screen. Otherwise they open the shared clean_succ screen with a fixed
     * type, title and content text.
     */
    private fun setupSafetyClicks() {
        tv_kill_all.setOnClickListener {
            // 全盘杀毒
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "safe_center",
                    "ql_safe_center_quanpan_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "qp_c")
            // The full-disk scan always opens the kill-virus screen, whatever CleanStatus says.
            // Type 24 and the title are passed to it as they are.
            router.navigate(
                "/module_clean/kill_virus",
                mapOf("title" to "全盘杀毒", "type" to 24)
            )
        }
        layout_account.setOnClickListener {
            // 账号检测
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "safe_center",
                    "ql_safe_center_account_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zh_c")
            // When hasAccountSafeCheck() is true the detection page opens on index 0. Otherwise the
            // success screen is shown with type 25.
            if (CleanStatus.hasAccountSafeCheck()) {
                router.navigate(
                    "/module_security/main/account",
                    mapOf("index" to FragmentAccountOrPay.TYPE_ACCOUNT)
                )
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 25, "title" to "账号检测", "contentText" to "账号检测安全")
                )
            }
        }
        layout_pay_environment.setOnClickListener {
            // 支付环境
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "safe_center",
                    "ql_safe_center_pay_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zf_c")
            // When hasPayRisk() is true, the account screen opens on TYPE_PAY. When it is false,
            // the success screen opens with type 26.
            if (CleanStatus.hasPayRisk()) {
                router.navigate(
                    "/module_security/main/account",
                    mapOf("index" to FragmentAccountOrPay.TYPE_PAY)
                )
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 26, "title" to "支付环境", "contentText" to "支付环境检测安全")
                )
            }
        }
        layout_battery_doctor.setOnClickListener {
            // 电池医生
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "safe_center",
                    "ql_safe_center_battery_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "dc_c")
            if (CleanStatus.isBatteryOptimization()) {
                router.navigate("/module_security/main/battery_doctor")
            } else {
                // Reached when isBatteryOptimization() is false. The battery_doctor screen opens
                // only when it is true.
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 27, "title" to "电池优化", "contentText" to "已达到最佳状态")
                )
            }
        }
        // Unlike the other rows, nothing is tracked up front. Which event and report are sent
        // depends on the branch, and the no-risk branch sends neither.
        layout_soft_detection.setOnClickListener {
            // 软件检测
            if (CleanStatus.hasAppRisk()) {
                // The 'isOpen' flag comes from kuePreferences and defaults to false. A missing key
                // therefore sends the user to soft_first with the 'refine' event and the 'rj_k'
                // code, not the 'rj_c' code.
                val isOpen = kuePreferences(
                    Kue.getKue()
                ).getBoolean("isOpen", false)
                if (isOpen) {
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
                        "/module_security/main/account",
                        mapOf("index" to FragmentAccountOrPay.TYPE_SOFTWARE)
                    )
                } else {
                    EventTracker.track(
                        eventName = "user_action",
                        params = listOf(
                            "safe_center",
                            "ql_safe_center_software_refine_click",
                            "null",
                            "null"
                        )
                    )
                    BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "rj_k")
                    router.navigate("/module_security/main/soft_first")
                }
            } else {
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 28, "title" to "软件检测", "contentText" to "未发现恶意软件")
                )
            }
        }
        layout_wifi_security.setOnClickListener {
            // WIFI安全
            EventTracker.track(
                eventName = "user_action",
                params = listOf(
                    "safe_center",
                    "ql_safe_center_wifi_click",
                    "null",
                    "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_c")
            // Only when NetworkUtils.isWifiConnected() returns true are the link event and the wifi routes
            // reached. Otherwise only the toast appears.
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
                // When connected, isWifiSafe() true opens the wifi_safety screen, and false opens
                // the success screen with type 29.
                if (CleanStatus.isWifiSafe()) {
                    router.navigate("/module_security/main/wifi_safety")
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf("type" to 29, "title" to "WIFI安全", "contentText" to "WIFI检测安全")
                    )
                }
            } else {
                ToastUtils.show("请先连接wifi后使用")
            }

        }
        // Uses the singleton listener below instead of a lambda, so this click does no tracking
        // and no routing.
        layout_phone_cooling.setOnClickListener(PhoneCoolingClickListener)
    }

    /**
     * Holds no state and no fragment reference. A click only shows a toast.
     */
    object PhoneCoolingClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ToastUtils.show("手机降温")
        }
    }

    /**
     * Refreshes the single dialog and puts it in the queue. If it is already added, it is first
     * dismissed with state loss allowed, so the same instance is not still showing when it is
     * queued again. The three flags are copied straight from checkPermissions.
     */
    private fun showAgreementDialog(
        isStorageGranted: Boolean,
        isPhoneGranted: Boolean,
        isLocationGranted: Boolean
    ) {
        try {
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            permissionDialog.storageGranted = isStorageGranted
            permissionDialog.deviceGranted = isPhoneGranted
            permissionDialog.locationGranted = isLocationGranted
            // Both link callbacks hide the dialog's window without dismissing it. They then open
            // the secrets page with a URL chosen at click time: the audit variant when audit mode
            // is on, the normal one otherwise.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                val isOversea = Constants.isAuditMode()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to (if (isOversea)
                            ConfigUrls.auditUserAgreementUrl()
                        else
                            ConfigUrls.userAgreementUrl())
                    )
                )
            }
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                val isOversea = Constants.isAuditMode()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to (if (isOversea) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl())
                    )
                )
            }
            // This is the only way from the dialog to the system permission prompt.
            permissionDialog.openPermissionCallback = {
                // 申请权限
                requestPermissions()
            }
            // Nothing is queued when fragmentManager is null. Otherwise the request goes to the
            // 'main' pool with tag 'shoesAddition' and priority 1.
            fragmentManager?.let {
                DialogPoolProvider.get("main")
                    .enqueue(
                        DialogPool.Request(
                            dialogHolder = permissionDialog,
                            tag = "shoesAddition",
                            fragmentManager = it,
                            priority = 1
                        )
                    )
            }
        } catch (e: Throwable) {
            // Any failure while setting up or queuing the dialog is logged and swallowed, so
            // onFragmentVisible still goes on to loadTypeSizes.
            Timber.tag("CleanFragment").e(e)
        }
    }

    /**
     * Asks for storage and phone state, plus fine location unless audit mode is on. Each result is
     * handled on its own through requestEach. Only the storage grant does more than log: it calls
     * loadTypeSizes. The returned Disposable is not stored, and the CheckResult suppression covers
     * that.
     */
    @SuppressLint("CheckResult")
    fun requestPermissions() {
        val permissionList = ArrayList<String>()
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.READ_PHONE_STATE)
        if (!Constants.isAuditMode()) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissionList.isEmpty()) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionList.add(Manifest.permission.READ_PHONE_STATE)
        }
        // requestEach emits one result per requested name. With audit mode off that gives three
        // emissions, and each one is matched by name against the three blocks below.
        rxPermissions.requestEach(*permissionList.toTypedArray()).subscribe({
            AppLogger.tag("CleanFragment")
                .debug("checkPermissionRequestEach--:-permission-:" + it.name + "---------------")
            // A denial without a rationale means "don't ask again". In that case the package name
            // is handed to AppLauncher.openAppSettings for each such permission, so the settings
            // screen can open up to three times.
            if (it.name == Manifest.permission.READ_PHONE_STATE) {
                // Granted and rationale-pending outcomes only log. Only the permanent-denial
                // branch acts.
                if (it.granted) {
                    // 同意权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-READ_PHONE_STATE-:true")
                } else if (it.shouldShowRequestPermissionRationale) {
                    // 拒绝权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-READ_PHONE_STATE-shouldShowRequestPermissionRationale:false")
                } else {
                    // 始终拒绝（永久拒绝）
                    context?.let { ctx -> AppLauncher.openAppSettings(ctx, BaseApplication.app.packageName) }
                }
            }
            if (it.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                if (it.granted) {
                    // Reloads the sizes as soon as storage access is granted, so the labels fill
                    // in without waiting for the next visibility change.
                    loadTypeSizes()

                    // 同意权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:true")
                } else if (it.shouldShowRequestPermissionRationale) {
                    // 拒绝权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-shouldShowRequestPermissionRationale:false")
                } else {
                    // 始终拒绝（永久拒绝）
                    context?.let { ctx -> AppLauncher.openAppSettings(ctx, BaseApplication.app.packageName) }
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:false")
                }
            }
            // In audit mode location is never requested, so this block never matches then.
            if (it.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                if (it.granted) {
                    // 同意权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:true")
                } else if (it.shouldShowRequestPermissionRationale) {
                    // 拒绝权限
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-shouldShowRequestPermissionRationale:false")
                } else {
                    // 始终拒绝（永久拒绝）
                    context?.let { ctx -> AppLauncher.openAppSettings(ctx, BaseApplication.app.packageName) }
                    AppLogger.tag("CleanFragment")
                        .debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:false")
                }
            }
        }, ThrowableLogger)

    }

    /**
     * Returns the security-center layout as the fragment's root. The first inflate passes
     * attachToRoot false, so its result is not added to container.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // 瘦身布局只加载不使用，显示的是安全中心布局
        inflater.inflate(R.layout.fragment_slimming, container, false)
        return inflater.inflate(R.layout.fragment_security_center, container, false)
    }

    /**
     * Fixed page name returned to the TabFragment base.
     */
    override fun getPageName(): String = "ss_page"

    /**
     * Click handlers are attached on each view creation. Sizes and permissions are handled in
     * onFragmentVisible.
     */
    override fun initView() {
        // Calls the base first, then attaches every click handler. Each handler reads CleanStatus
        // at click time, not at setup.
        super.initView()
        setupCategoryClicks()
        setupSafetyClicks()
    }

    /**
     * Runs on each visibility change, so the header always follows the latest needVirusKill()
     * result. True gives the bg_main_top image, the 'low level' text and the kill-style button.
     * False gives the second image, the protection-on text and the health-style button. The scan,
     * the permission check and the size reload run only when this fragment's parent is the
     * router's current fragment.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        if (CleanStatus.needVirusKill()) {
            security_top_bg.setImageResource(R.drawable.bg_main_top)
            tv_security_desc.text = "安全等级偏低"
            context?.let {
                tv_kill_all.setTextColor(it.resources.getColor(R.color.color_F77120))
            }
            tv_kill_all.setBackgroundResource(R.drawable.bg_text_security_kill_21)
        } else {
            security_top_bg.setImageResource(R.drawable.bg_main_top2)
            tv_security_desc.text = "全盘保护已开启"
            context?.let {
                tv_kill_all.setTextColor(it.resources.getColor(R.color.color_36B36E))
            }
            tv_kill_all.setBackgroundResource(R.drawable.bg_text_security_health_21)
        }
        if (router.currentFragment() == parentFragment) {
            // Requests a media scan of the external storage root before sizes are computed.
            context?.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())
                )
            )
            // Size loading starts here even while the permission dialog is queued. If storage is
            // not yet granted, the grant branch in requestPermissions calls loadTypeSizes again.
            checkPermissions()
            loadTypeSizes()
        }

    }
}
