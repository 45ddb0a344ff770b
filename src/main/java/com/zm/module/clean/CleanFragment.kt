/*
 * Runs the home cleaning tab, built around a scan state machine kept in Constants.cleanState
 * (idle, scanning, result, complete) that decides what the header counter, labels, main button and
 * Lottie animation show. startScan moves the state to scanning and hands a callback to
 * CleanAppImpl; the callback's size updates and final node list fill the counter and move the
 * state to result. onFragmentFirstVisible wires adapters, click and event-bus listeners,
 * view-model observers, the permission dialog, ads and a step-counter service bound after a 5 s
 * delay. onFragmentVisible refreshes free space and feature-row colours and picks the header state
 * from permissions and CleanStatus. Most feature entries first pass checkAndRequestPermissions,
 * which shows the permission dialog and asks the system when storage or phone-state access is
 * missing.
 */
package com.zm.module.clean

import ad.AdRenderer
import ad.AdViewFactory
import ad.AdView
import ad.repository.AdConfigManager
import ad.repository.AdData
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.sdk.keeplive.KeepLiveWallpaper
import com.chad.library.adapter.base.entity.node.BaseNode
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.router.RouteNavigator
import com.zm.common.util.AppLogger
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.common.util.ScreenUtils
import com.zm.module.clean.adapter.CleanMainAdapter
import com.zm.module.clean.core.TodayStepManager
import com.zm.module.clean.core.TodayStepService
import com.zm.module.clean.data.CleanMainItemEntity
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo
import com.zm.module.clean.impl.CleanAppImpl
import com.zm.module.clean.viewmodel.CleanViewModel
import com.zm.module.clean.yunkongdialog.YunKongDialogManager
import component.NewcomerDialog
import component.PermissionDialog
import component.TextTipsDialog
import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences
import helpers.EventTracker
import kotlinx.android.synthetic.main.fragment_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.CloudConfigLiveData
import manager.MemoryUsageManager
import service.StartFloatBallService
import timber.log.Timber
import utils.AppLauncher
import utils.CleanStatus
import utils.ReverseButtonAnimUtils
import utils.WidgetTipsHelper
import utils.WidgetUpdater
import utils.file.FileUtils
import utils.permission.PermissionUtil

/**
 * Registered under the "/module_clean/main" route. Reads and writes Constants.cleanState, so that
 * state outlives this instance and is shared with any other code that reads Constants.
 */
@Route(path = "/module_clean/main")
class CleanFragment : TabFragment() {

    companion object {
        const val TAG = "CleanFragment"

        /** 初始状态 */
        const val STATE_IDLE = 0

        /** 扫描中 */
        const val STATE_SCANNING = 1

        /** 扫描完成 */
        const val STATE_RESULT = 2

        /** 清理完成 */
        const val STATE_COMPLETE = 3
    }

    /**
     * Filled only when the interstitial loaded in initIntersitialAd succeeds. onDestroyView
     * destroys it.
     */
    private var adView: AdView? = null        // 广告view

    /**
     * Set at the very start of initIntersitialAd, before any early return. The
     * DialogPool.runWhenIdle block checks it, so an interstitial is requested at most once per
     * first-visible pass, even when the first attempt returned for lack of network.
     */
    private var adRequested: Boolean = false
    /**
     * Latches once the list ad container has been revealed by scrolling. It stops the scroll
     * listener from measuring positions or loading the dialog ad again.
     */
    private var adShown: Boolean = false
    /**
     * Reused buffer for getLocationOnScreen, filled as [x, y]. The scroll listener runs on every
     * scroll step, so it is allocated once instead of per step.
     */
    private val location = IntArray(2)

    // 代表计步服务的连接
    private lateinit var connection: ServiceConnection

    /** Holds the delayed bind of onFragmentFirstVisible, so onDestroyView can drop it if still pending. */
    private val bindHandler = Handler()

    /** The againAnimator observer is registered once per fragment, on the first resume that reaches it. */
    private var againAnimatorObserved = false


    private var topAdapter: CleanMainAdapter? = null
    private var bottomAdapter: CleanMainAdapter? = null
    /**
     * Last vertical scroll offset seen by the scroll listener. onFragmentVisible reapplies it
     * through updateToolbarAlpha after it changes the toolbar colour, so the fade matches the
     * current scroll position.
     */
    private var scrollY = 0
    /**
     * Holds the latest shake animator built by startBallShake, so onStop can cancel it. It stays
     * null until the first shake on a device where protection is not opened.
     */
    private var warningAnimator: ObjectAnimator? = null

    private var tipsDialog: TextTipsDialog = TextTipsDialog.newInstance()

    override fun getPageName(): String {
        return "clean_page"
    }

    /**
     * Runs the cloud-controlled dialog check once the activity exists. The CloudConfigLiveData
     * observer in onFragmentFirstVisible repeats the same check each time the config changes.
     * Audit mode skips both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!Constants.isAuditMode()) {
            YunKongDialogManager.getInstance().checkAndShow(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clean, container, false)
    }

    /**
     * Releases what the view phase started: the interstitial ad view, the pending or completed
     * step-service bind, and the clean button's animator set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 销毁广告
        adView?.destroy()

        // 取消服务绑定
        try {
            // The connection is assigned only inside the 5 s delayed block in
            // onFragmentFirstVisible. A view destroyed before then has nothing to unbind, and
            // the pending block is dropped so it binds nothing later.
            bindHandler.removeCallbacksAndMessages(null)
            if (::connection.isInitialized) {
                BaseApplication.app.unbindService(connection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // cleanAnimator is the AnimatorSet returned by ReverseButtonAnimUtils for clean_btn. It is
        // cancelled so it stops driving a button whose view is gone.
        cleanAnimator.cancel()

    }

    /**
     * Pauses rather than cancels, so onResume can continue the button and Lottie animations where
     * they stopped.
     */
    override fun onPause() {
        super.onPause()
        toggleAnimations(isCancel = true)
        MobclickAgent.onPageEnd(CleanFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Only the idle header shows the dustbin icon, so this restarts a scan on return only
        // while idle, and only when storage and phone-state are granted. In the scanning, result
        // and complete states the dustbin is gone and nothing is restarted here.
        if (img_clean_dustbin.visibility == View.VISIBLE && hasBasicPermissions()) {
            startScan()
        }
        // 恢复动画
        toggleAnimations(isCancel = false)

        MobclickAgent.onPageStart(CleanFragment::class.java.simpleName)

    }

    override fun onStart() {
        super.onStart()
        // The first onStart skips the shake; onFragmentFirstVisible or the interstitial close
        // callback shakes the ball instead. Every later start shakes it again.
        if (!firstStart) {
            startBallShake()
        }
        firstStart = false
        //显示隐藏实时保护
        try {
            // Keeps the bottom list's first row in step with protection. With protection opened,
            // the "实时保护" row is removed and the warning icon hidden; without it, the row is
            // re-inserted and the icon shown.
            if (PermissionUtil.isProtectOpened(context)) {
                iv_float_ball_warning.visibility = View.GONE

                //关闭实时保护
                if (bottomItems.isNotEmpty()) {
                    // Example: the list starts with 3 rows, protect row first. Protection on
                    // removes it and leaves 2. The row is removed only when it is still at index
                    // 0, so a second onStart with protection on changes nothing.
                    if (bottomItems.size > 0 && bottomItems.get(0).title == "实时保护") {
                        bottomItems.removeAt(0)
                        bottomAdapter?.setNewData(bottomItems)
                        // 更新适配器
                        bottomAdapter?.notifyItemRemoved(0)
                        bottomAdapter?.notifyItemRangeChanged(0, 1) // 如果需要更新受影响的项
                    }
                }
            } else {
                // The size check is how the row's presence is tested. With 3 rows (initial list,
                // row present) nothing is added; with 2 rows (row removed earlier) it is inserted
                // again. That keeps repeated starts from adding duplicates.
                if (bottomItems.size < 3) {
                    iv_float_ball_warning.visibility = View.VISIBLE

                    // The re-inserted row carries its own subtitle and button text, which differ
                    // from the initial entry in bottomItems.
                    bottomItems.add(0, CleanMainItemEntity(R.drawable.icon_real_protect, "实时保护", "开启保障手机安全", "立即保护"))

                    bottomAdapter?.setNewData(bottomItems)
                    // 更新适配器
                    bottomAdapter?.notifyItemInserted(0)
                    bottomAdapter?.notifyItemRangeChanged(0, 1) // 如果需要更新受影响的项
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels the running shake on stop. onStart builds a new one on the next start.
     */
    override fun onStop() {
        super.onStop()
        warningAnimator?.cancel()
    }

    /**
     * One-time setup for this fragment. It resets the scan state to idle, builds adapters and
     * listeners, decides between the interstitial and the permission dialog, schedules the
     * step-service bind and queues ad and newcomer requests. setClickListeners runs after
     * initAdaptersAndEvents because it attaches item listeners to the adapters created there.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        Constants.cleanState = STATE_IDLE

        EventTracker.track("user_action", listOf("qingli_tab", "ql_mainmenu_tab_enter", "null", "null"))
        if (PermissionUtil.isProtectOpened(context)) { //清理权限全开
            EventTracker.track("user_action", listOf("qingli_tab", "ql_protect_all", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_EN.value, "qx_all")
        }

        // Starts the toolbar fully transparent. updateToolbarAlpha then fades it in with
        // scrolling. mutate keeps the alpha change from reaching other users of the same drawable.
        toolbar?.background?.mutate()?.alpha = 0

        initAdaptersAndEvents()
        observeWidgetState()
        val isStorageGranted = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val isPhoneStateGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        val isLocationGranted: Boolean = rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val isShowedUserAgreement = kuePreferences(Kue.getKue()).getBoolean("isShowedUserAgreement", false)
        // With the agreement already seen and storage, phone-state and location all granted, it
        // goes straight to the interstitial (outside audit mode) and the ball shake. Any missing
        // permission shows the permission dialog again instead.
        if (isShowedUserAgreement) {
            if (isStorageGranted && isPhoneStateGranted && isLocationGranted) {
                if (!Constants.isAuditMode()) {
                    initIntersitialAd("ql_list_chaping")
                }
                startBallShake()
            } else {
                showUserAgreementDialog(isStorageGranted, isPhoneStateGranted, isLocationGranted)
            }
        } else {
            // First launch: the dialog opens with its agreement flag set to true, which differs
            // from the default false used on later calls.
            showUserAgreementDialog(isStorageGranted, isPhoneStateGranted, isLocationGranted, true)
        }
        setClickListeners()

        // Deferred by 5000 ms. The runnable is posted on bindHandler so onDestroyView can drop it
        // if the view goes away first. It starts TodayStepManager's service, starts the same
        // service by intent (foreground start on API 26+), then binds to it.
        bindHandler.postDelayed({
            TodayStepManager.startTodayStepService(BaseApplication.app)
            // 绑定计步服务
            val intent = Intent(BaseApplication.app, TodayStepService::class.java)
            intent.action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BaseApplication.app.startForegroundService(intent)
                } else {
                    BaseApplication.app.startService(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Its callbacks do nothing, so the binder is never used. Binding with BIND_AUTO_CREATE
            // keeps the service tied to this bind until onDestroyView unbinds it.
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }
            }
            BaseApplication.app.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            this@CleanFragment.connection = connection
        }, 5000)

        // Re-runs the cloud-controlled dialog check every time CloudConfigLiveData emits while
        // this fragment's lifecycle is active. Audit mode skips it.
        CloudConfigLiveData.observe(this, Observer<Boolean> {
            if (!Constants.isAuditMode()) {
                YunKongDialogManager.getInstance().checkAndShow(this)
            }
        })

        context?.startService(Intent(context, StartFloatBallService::class.java))

        reportWallpaperState()

        //是否要显示插屏
        DialogPool.runWhenIdle {
            // Runs once the "main" dialog pool is idle, so the interstitial does not compete with
            // the permission dialog. adRequested skips it when the permission branch above already
            // requested one.
            if (!Constants.isAuditMode() && !adRequested) {
                initIntersitialAd("ql_list_chaping")
            }
        }

        // Called last, so the view-model observers registered in observeWidgetState are already in
        // place when the task result arrives.
        reportNewcomerEntry()
    }

    /**
     *  上报并请求新手任务
     */
    private fun reportNewcomerEntry() {
        // Audit mode neither reports nor asks the view model for newcomer tasks. The result comes
        // back through viewModel.taskData into handleTasks.
        if (Constants.isAuditMode()) return
        EventTracker.track("user_action", listOf("newred", "newred_request", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_r")
        // 请求是否显示新手奖励
        viewModel.loadNewcomerTasks()
    }

    /**
     * Mirrors onPause for tab switches inside the host, where the fragment leaves view without its
     * own onPause.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()
        toggleAnimations(isCancel = true)
    }

    /**
     * Refreshes the whole screen each time the tab becomes visible. It rewrites free space,
     * feature-row colours and adapters, then sets the header from two inputs: storage plus
     * phone-state permission, and CleanStatus.needGarbageClean. Example: permissions granted and
     * no cleaning needed gives the complete state with green header and "扫描垃圾" label.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        toggleAnimations(isCancel = false)
        val storageInfo = FileUtils.getStorageInfo()
        if (storageInfo != null) {
            phone_free_space.text = String.format(resources.getString(R.string.free_space_str), FileUtils.formatSize(storageInfo.available))
        } else {
            phone_free_space.text = String.format(resources.getString(R.string.free_space_str), "--")
        }

        // The agreement and privacy callbacks only hide the dialog before they navigate. Returning
        // to the tab shows it again while the fragment is still added.
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }

        updateAccelerationInfo()
        updateWechatState()
        updateShortVideoState()
        updateVirusState()

        topAdapter?.notifyDataSetChanged()
        bottomAdapter?.notifyDataSetChanged()

        // Location is not part of this check. Only storage and phone-state decide which header
        // branch runs.
        val existStorage = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val existReadPhoneState = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)

        // 判断是否有权限
        if (existStorage && existReadPhoneState) {
            if (CleanStatus.needGarbageClean()) {
                main_bottom_bg.setImageResource(R.drawable.icon_main_bottom_blue_bg)
                // A scan in progress or a finished result is left as it is. Returning here skips
                // the restyle, the new scan and the againAnimator registration below for this
                // visit.
                if (Constants.cleanState != STATE_IDLE && Constants.cleanState != STATE_COMPLETE) {
                    return
                }
                collapsing_bg.setImageResource(R.drawable.bg_main_top)
                toolbar.setBackgroundColor(resources.getColor(R.color.color_003AC9))
                updateToolbarAlpha(scrollY)

                //要立即清理主动开始清扫
                startScan()
                btn_bottom_clean.setBackgroundResource(R.drawable.bg_btn_common_blues_20)
            } else {
                // Forced to complete even if a scan had been running. The label then shows today's
                // cleaned size from CleanStatus.
                Constants.cleanState = STATE_COMPLETE

                clean_garbage_details.text = "今日已清理${FileUtils.formatSize(CleanStatus.todayCleanSize())}"
                clean_btn.text = "扫描垃圾"


                // 更新UI状态
                updateCleanButtonState()


                // 更新状态
                collapsing_bg.setImageResource(R.drawable.bg_main_top2)
                toolbar.setBackgroundColor(resources.getColor(R.color.color_32C06C))
                updateToolbarAlpha(scrollY)
                main_bottom_bg.setImageResource(R.drawable.icon_main_bottom_bg)
                btn_bottom_clean.setBackgroundResource(R.drawable.bg_btn_common_green_20)
            }
        } else {
            if (CleanStatus.needGarbageClean()) {
                // Without permissions the state goes back to idle, which brings the dustbin icon
                // back. A tap on it or the header then goes through checkAndRequestPermissions.
                Constants.cleanState = STATE_IDLE

                clean_garbage_details.text = "发现大量隐藏垃圾"
                clean_btn.text = "扫描垃圾"

                // 更新UI状态
                updateCleanButtonState()


            } else {
                Constants.cleanState = STATE_COMPLETE

                clean_garbage_num.text = "25"
                clean_btn.text = "扫描垃圾"

                // 更新UI状态
                updateCleanButtonState()


                // 更新状态
                collapsing_bg.setImageResource(R.drawable.bg_main_top2)
                toolbar.setBackgroundColor(resources.getColor(R.color.color_32C06C))
                updateToolbarAlpha(scrollY)
                main_bottom_bg.setImageResource(R.drawable.icon_main_bottom_bg)
                btn_bottom_clean.setBackgroundResource(R.drawable.bg_btn_common_green_20)
            }
        }
        // Lifecycle-bound observer. It is registered once, on the first resume that reaches this line.
        if (!againAnimatorObserved) {
            againAnimatorObserved = true
            LiveEventBus.get("againAnimator", java.lang.Boolean.TYPE).observe(this, Observer {
                if (it) {
                    startBallShake()
                }
            })
        }
    }

    /**
     * Created on first use and reused for every isGranted check and request. Logging is turned
     * off.
     */
    private val rxPermission: RxPermissions by lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }

    /**
     * Starts as an empty set so pause, resume and cancel work before initAdaptersAndEvents swaps
     * in the animator returned for clean_btn.
     */
    private var cleanAnimator: AnimatorSet = AnimatorSet()
    /**
     * Last scan result. onScanComplete replaces it with an empty list when the callback delivers
     * null.
     */
    private var dataNodes: List<BaseNode> = ArrayList()

    /**
     * Rows for the top feature list. The click listener in setClickListeners dispatches on these
     * exact titles, so changing a title here also changes which branch handles it.
     */
    private val topItems = mutableListOf(
        CleanMainItemEntity(R.drawable.icon_pic_clean, "图片专清", "检测到大量图片，立即清理", "清理"),
        CleanMainItemEntity(R.drawable.icon_network_acceleration, "网络加速", "一键加速，网速提升50%", "加速"),
        CleanMainItemEntity(R.drawable.icon_uninstall_remain, "卸载残留", "有大量卸载残留文件，立即清理", "清理"),
        CleanMainItemEntity(R.drawable.icon_qq_clean, "QQ专清", "QQ占用空间过高，请及时清理", "清理")
    )

    /**
     * Rows for the bottom feature list, and the only list changed at run time. onStart removes or
     * re-inserts the "实时保护" row at index 0.
     */
    private val bottomItems = mutableListOf(
        CleanMainItemEntity(R.drawable.icon_real_protect, "实时保护", "尽快开启实时保护，为手机护航", "保护"),
        CleanMainItemEntity(R.drawable.icon_soft_manager, "软件管理", "有大量恶意软件，建议尽快删除", "管理"),
        CleanMainItemEntity(R.drawable.icon_notification_manager, "通知栏清理", "远离垃圾通知消息，速速清理", "清理")
    )
    /**
     * Scoped to the host activity, so other fragments of that activity share it. activity!! throws
     * if this is first read while detached.
     */
    private val viewModel: CleanViewModel by lazy {
        ViewModelProviders.of(activity!!).get(CleanViewModel::class.java)
    }
    /**
     * Scan engine shared by startScan and onCleanClick. It is built lazily with the activity and
     * router available at first use.
     */
    private val appIml: CleanAppImpl by lazy {
        CleanAppImpl(activity, router)
    }
    /**
     * Cleared at the end of the first onStart. From then on every onStart shakes the ball.
     */
    private var firstStart = true

    private var selectedIndex = -1

    /**
     * Storage and phone-state only. Location is not needed for a scan to start automatically.
     */
    private fun hasBasicPermissions(): Boolean {
        // 检查存储和电话权限
        return rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
    }


    /**
     * Called once from onFragmentFirstVisible. The adapters are created only when still null, so a
     * second call reuses them and reloads topItems and bottomItems. The event-bus observers are
     * bound to this fragment's lifecycle.
     */
    private fun initAdaptersAndEvents() {
        if (Constants.isAuditMode()) {
            iv_lottery.visibility = View.GONE
        } else {
            iv_lottery.visibility = View.VISIBLE

            EventTracker.track("user_action", listOf("shouping", "shouping_fuli_show", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "fl_s")
        }

        // Replaces the initial empty AnimatorSet. toggleAnimations and onDestroyView work on
        // whatever set this field holds.
        cleanAnimator = ReverseButtonAnimUtils.startAnim(clean_btn)

        recyclerView_item2.layoutManager = LinearLayoutManager(recyclerView_item2.context)
        if (topAdapter == null) {
            topAdapter = CleanMainAdapter()
        }
        recyclerView_item2.adapter = topAdapter
        topAdapter?.setNewData(topItems)

        recyclerView_item3.layoutManager = LinearLayoutManager(recyclerView_item3.context)
        if (bottomAdapter == null) {
            bottomAdapter = CleanMainAdapter()
        }
        recyclerView_item3.adapter = bottomAdapter
        bottomAdapter?.setNewData(bottomItems)

        // 注册事件监听
        LiveEventBus.get("update_suspend_ball_null", java.lang.Boolean.TYPE).observe(this, Observer {
            // Refreshes the memory row and pushes the value to MemoryUsageManager and the widgets.
            if (it) updateAccelerationInfo()
        })

        LiveEventBus.get("update_wechat_clean", java.lang.Boolean.TYPE).observe(this, Observer {
            // A false value stamps the time of the last WeChat clean before the row colour is
            // recomputed. A true value only recomputes it.
            if (!it) kuePreferences(Kue.getKue()).edit { putLong("time_wechat_clean", System.currentTimeMillis()) }
            updateWechatState()
        })

        LiveEventBus.get("update_video_clean", java.lang.Boolean.TYPE).observe(this, Observer {
            if (!it) kuePreferences(Kue.getKue()).edit { putLong("time_video_clean", System.currentTimeMillis()) }
            updateShortVideoState()
        })

        // True here starts a fresh scan, replacing whatever the header showed.
        LiveEventBus.get("update_garbage_notcheckall_clean", java.lang.Boolean.TYPE).observe(this, Observer {
            if (it) startScan()
        })

        // Handled as a clean request from this event; onCleanClick reports it under the same keys
        // as the bottom button.
        LiveEventBus.get("slimming_top_click", java.lang.Boolean.TYPE).observe(this, Observer {
            if (it) onCleanClick(2)
        })
    }

    /**
     * Attaches every click and scroll handler. Most entries report analytics, then navigate only
     * when checkAndRequestPermissions returns true; without permissions that call opens the dialog
     * and the system prompt instead.
     */
    private fun setClickListeners() {
        iv_lottery.setOnClickListener { }

        iv_float_ball_warning.setOnClickListener {
            EventTracker.track("user_action", listOf("tishi_func_menu", "ql_tishi_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.CLEAN_TRIANGLE_TIP_EN.value, "ts_c")
            router.navigate("/module_clean/main/permission")
        }

        clean_garbage_details.setOnClickListener {
            // The details label is tappable only after a scan completes, when onScanComplete
            // writes "查看垃圾详情 >". Other label texts do nothing.
            if (clean_garbage_details.text.contains("查看垃圾详情")) {
                EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_detail_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qd_c")
                router.navigate("/module_clean/garbage_detail")
            }
        }
        // Chooses by header state. Idle (dustbin shown) starts a scan; result (details text) opens
        // the detail page; complete opens the success page with type 0.
        lottie_clean_top.setOnClickListener {
            if (img_clean_dustbin.visibility == View.VISIBLE) {
                if (checkAndRequestPermissions()) {
                    startScan()
                }
            } else if (clean_garbage_details.text.contains("查看垃圾详情")) {
                EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_detail_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qd_c")
                router.navigate("/module_clean/garbage_detail")
            } else if (tv_clean_complete.visibility == View.VISIBLE) {
                router.navigate("/module_clean/main/clean_succ", mapOf(
                    "type" to 0,
                    "title" to "垃圾清理",
                    "contentText" to "手机已经很干净了"
                ))
            }
        }
        img_clean_dustbin.setOnClickListener {
            if (checkAndRequestPermissions()) {
                startScan()
            }
        }

        // Type 0 marks the top button; onCleanClick uses it to choose the reporting keys.
        clean_btn.setOnClickListener { onCleanClick(0) }

        // 功能入口
        //手机加速
        acceleration_layout.setOnClickListener {
            // Events are reported before the permission check, so taps without permission are
            // counted too.
            EventTracker.track("user_action", listOf("phonespeed_func_menu", "ql_phonespeed_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_PHONE_ACCELERATION_EN.value, "js_c")

            if (checkAndRequestPermissions()) {
                router.navigate("/module_clean/phone_add_speed")
            }
        }

        //微信专清
        wechat_clean_layout.setOnClickListener {
            // Unlike the acceleration entry, events here fire only after permissions pass.
            // needWechatClean then chooses between the special-clean page (type 4) and the success
            // page.
            if (checkAndRequestPermissions()) {
                EventTracker.track("user_action", listOf("wechat_func_menu", "ql_wechat_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.value, "wx_c")

                if (CleanStatus.needWechatClean()) {
                    router.navigate(
                        "/module_clean/main/spicial_clean",
                        mapOf(
                            "type" to 4
                        )
                    )
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to 4,
                            "title" to "微信专清",
                            "contentText" to "手机已经很干净了"
                        )
                    )
                }
            }

        }

        //短视频专清
        short_video_layout.setOnClickListener {
            EventTracker.track("user_action", listOf("shortvideo_func_menu", "ql_shortvideo_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SHORT_VIDEO_EN.value, "ds_c")

            if (checkAndRequestPermissions()) {
                if (CleanStatus.needVideoClean()) {
                    router.navigate(
                        "/module_clean/main/spicial_clean",
                        mapOf(
                            "type" to 2
                        )
                    )
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to 2,
                            "title" to "短视频专清",
                            "contentText" to "手机已经很干净了"
                        )
                    )
                }
            }
        }

        //查杀病毒
        virus_layout.setOnClickListener {
            EventTracker.track("user_action", listOf("shadu_func_menu", "ql_shadu_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_KILL_VIRUS_EN.value, "sd_c")

            if (checkAndRequestPermissions()) {
                router.navigate("/module_clean/kill_virus", mapOf("type" to 7))
            }
        }

        // Dispatches on the tapped row's title string, not its position, so the handling stays
        // right whatever the row order. A title matching none of the branches does nothing.
        topAdapter?.setOnItemClickListener { _, _, position ->
            val title = topAdapter?.getItem(position)?.title

            // Picture cleaning uses type 1. needPictureClean chooses between the special-clean
            // page and the "手机已经很干净了" success page.
            if (title.equals("图片专清")) {
                if (checkAndRequestPermissions()) {
                    EventTracker.track("user_action", listOf("picture_func_menu", "ql_picture_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.QL_PIC_EN.value, "tp_c")


                    if (CleanStatus.needPictureClean()) {
                        router.navigate(
                            "/module_clean/main/spicial_clean",
                            mapOf(
                                "type" to 1
                            )
                        )
                    } else {
                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf(
                                "type" to 1,
                                "title" to "图片专清",
                                "contentText" to "手机已经很干净了"
                            )
                        )
                    }
                }

            } else if (title.equals("网络加速")) {
                EventTracker.track("user_action", listOf("netspeed_func_menu", "ql_netspeed_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_NETWORK_EN.value, "wl_c")

                if (checkAndRequestPermissions()) {
                    router.navigate("/module_clean/net_speed", mapOf("type" to 8))
                }
            } else if (title.equals("卸载残留")) {
                EventTracker.track("user_action", listOf("uninstall_func_menu", "ql_uninstall_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_UNINSTALL_EN.value, "xz_c")

                if (checkAndRequestPermissions()) {
                    if (CleanStatus.needUninstallClean()) {
                        router.navigate(
                            "/module_clean/main/spicial_clean",
                            mapOf(
                                "type" to 5
                            )
                        )
                    } else {
                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf(
                                "type" to 5,
                                "title" to "卸载残留",
                                "contentText" to "手机已经很干净了"
                            )
                        )
                    }
                }
            } else if (title.equals("QQ专清") && checkAndRequestPermissions()) {
                // The permission check is part of the branch condition, so a denied check reports
                // nothing and does not navigate.
                EventTracker.track("user_action", listOf("qq_func_menu", "ql_qq_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.value, "qq_c")

                if (CleanStatus.needQQClean()) {
                    router.navigate(
                        "/module_clean/main/spicial_clean",
                        mapOf(
                            "type" to 3
                        )
                    )
                } else {
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf(
                            "type" to 3,
                            "title" to "QQ专清",
                            "contentText" to "手机已经很干净了"
                        )
                    )
                }
            }
        }

        bottomAdapter?.setOnItemClickListener { _, _, position ->
            val title = bottomAdapter?.getItem(position)?.title
            // The protection row goes to the permission screen without the storage and phone-state
            // check, since that screen is where the missing access is granted.
            if (title.equals("实时保护")) {
                EventTracker.track("user_action", listOf("protect_func_menu", "ql_protect_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_PROTECT_EN.value, "bh_e")

                router.navigate("/module_clean/main/permission")
            } else if (title.equals("软件管理")) {
                EventTracker.track("user_action", listOf("sw_manger_menu", "ql_sw_manger_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "gl_e")

                if (checkAndRequestPermissions()) {
                    router.navigate("/module_clean/main/soft_manager")
                }
            } else if (title.equals("通知栏清理")) {
                EventTracker.track("user_action", listOf("notice_clean", "ql_notice_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value, "nt_c")

                if (checkAndRequestPermissions()) {
                    router.navigate("/module_clean/main/notification_clean")
                }
            }
        }

        btn_bottom_clean.setOnClickListener {
            onCleanClick(1)
        }


        // 滚动监听
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            this.scrollY = scrollY
            // Reveals the list ad once. Each scroll step measures recyclerView_item2 until its top
            // edge on screen is at or above half the screen height. Example: screen 2000 px, list
            // top at y 950 gives 950 <= 1000, so fl_ad is shown and the dialog ad requested.
            if (!adShown) {
                recyclerView_item2.getLocationOnScreen(location)
                var screenHeight = ScreenUtils.getScreenHeight()

                if (location[1] <= screenHeight / 2) {
                    fl_ad.visibility = View.VISIBLE
                    adShown = true
                    initDialogAd()
                }

                AppLogger.tag(this.javaClass.simpleName).info("==============${scrollY}=======flad_top===${
                    recyclerView_item2.top
                }" + "====flad_scrollY==${recyclerView_item2.scrollY}" + "========flad_position==${
                    location[1]
                }" + "=screen height==${screenHeight}")
            }
            // Runs on every scroll step, after the ad latch as well.
            updateToolbarAlpha(scrollY)
        })
    }

    /**
     *  清理按钮点击
     *  @param type
     */
    private fun onCleanClick(type: Int) {
        // Dispatches on Constants.cleanState. Idle starts a scan, scanning shows a wait toast,
        // result and complete both go on to clean. type picks the reporting keys: 0 is the top
        // button, 1 and any other value share the bottom-button keys.
        if (checkAndRequestPermissions()) {
            when (Constants.cleanState) {
                STATE_IDLE -> startScan()
                STATE_SCANNING -> toast("正在扫描，请稍后操作")
                STATE_RESULT, STATE_COMPLETE -> {
                    when (type) {
                        0 -> {
                            EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_top_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qt_c")
                        }

                        1 -> {
                            EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_bottom_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qb_c")
                        }

                        else -> {
                            EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_bottom_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "qb_c")
                        }
                    }

                    // The running scan is stopped and the engine reset before leaving the page.
                    // Returning to the tab then goes through onFragmentVisible's state selection
                    // rather than a half-finished scan.
                    appIml.stopScan()
                    appIml.reset()
                    val num = clean_garbage_num.text

                    // 清理完成
                    if (num == "0") {
                        // A counter reading "0" counts as nothing to clean. It stamps the clean
                        // time, refreshes widgets, resets the router's last jump time and opens
                        // the success page with the caller's type.
                        kuePreferences(Kue.getKue()).edit { putLong("time_main_clean", System.currentTimeMillis()) }

                        context?.let { WidgetUpdater.update(it) }
                        router.setLastJumpTime(0L)

                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf(
                                "type" to type,
                                "title" to "垃圾清理",
                                "contentText" to "手机很干净"
                            )
                        )
                    } else {
                        // Otherwise it opens the acceleration page in clean mode. The success text
                        // is built from the current counter and unit, so "12" and "MB" give
                        // "已清理12MB垃圾".
                        router.navigate(
                            "/module_clean/phone_add_speed",
                            mapOf(
                                "type" to 0, "isAllChecked" to true,
                                "title" to "垃圾清理", "cleanValue" to 0, "cleanValueUnit" to "",
                                "cleanValueName" to "垃圾", "cleanSucText" to "已清理${clean_garbage_num.text}${clean_garbage_unit.text}垃圾",
                                "cleanSkipText" to "手机很干净"

                            )
                        )
                    }
                }
            }
        }
    }

    // 检查是否需要申请权限
    private fun checkAndRequestPermissions(): Boolean {
        // 检查存储和电话权限
        val isStorageGranted = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val isPhoneStateGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)

        // Returns true only with both permissions. Otherwise it both queues the permission dialog
        // and fires the system request, then returns false so the caller does nothing this time.
        if (isStorageGranted && isPhoneStateGranted) {
            return true
        } else {
            // Location is passed as granted here, so these calls never ask for or block on
            // location.
            showUserAgreementDialog(isStorageGranted, isPhoneStateGranted, true)
            requestPermissions(isStorageGranted, isPhoneStateGranted, true)
        }
        return false
    }

    // 请求权限
    @SuppressLint("CheckResult")
    fun requestPermissions(hasStorage: Boolean, hasPhoneState: Boolean, hasLocation: Boolean, isJumpSetting: Boolean = false) {
        // Builds the list of permissions to request from the missing ones. In audit mode location
        // is never requested.
        var rxPermissionsArr = ArrayList<String>()
        if (!hasStorage) rxPermissionsArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!hasPhoneState) rxPermissionsArr.add(Manifest.permission.READ_PHONE_STATE)
        if (!Constants.isAuditMode() && !hasLocation) rxPermissionsArr.add(Manifest.permission.ACCESS_FINE_LOCATION)

        // With nothing missing, storage and phone-state are requested again anyway, so the system
        // prompt still has entries.
        if (rxPermissionsArr.isEmpty()) {
            rxPermissionsArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            rxPermissionsArr.add(Manifest.permission.READ_PHONE_STATE)
        }

        // requestEach emits one result per permission. Each one is logged; a result that is denied
        // with no rationale available is a permanent denial.
        rxPermission
            .requestEach(*rxPermissionsArr.toTypedArray())
            .subscribe({ permissions ->
                AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-permission-:" + permissions.name + "---------------")
                if (permissions.name == Manifest.permission.READ_PHONE_STATE) {
                    if (permissions.granted) {
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-READ_PHONE_STATE-:true")
                    } else if (permissions.shouldShowRequestPermissionRationale) {
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-READ_PHONE_STATE-shouldShowRequestPermissionRationale:false")
                    } else {
                        // Only on a permanent denial, and only when the caller asked for it, does
                        // this open the app's settings page, where the user can still grant the
                        // permission. The same branch appears for each of the three permissions.
                        if (isJumpSetting) {
                            context?.let { AppLauncher.openAppSettings(it, BaseApplication.app.packageName) }
                        }
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-READ_PHONE_STATE-:false")
                    }
                }
                if (permissions.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (permissions.granted) { // 存储权限被同意
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:true")
                    } else if (permissions.shouldShowRequestPermissionRationale) {
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-shouldShowRequestPermissionRationale:false")
                    } else { // 存储权限拒绝（未勾选不再提醒）
                        if (isJumpSetting) {
                            context?.let { AppLauncher.openAppSettings(it, BaseApplication.app.packageName) }
                        }
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-WRITE_EXTERNAL_STORAGE-:false")
                    }
                }
                if (permissions.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (permissions.granted) {
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:true")
                    } else if (permissions.shouldShowRequestPermissionRationale) {
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-shouldShowRequestPermissionRationale:false")
                    } else {
                        if (isJumpSetting) {
                            context?.let { AppLauncher.openAppSettings(it, BaseApplication.app.packageName) }
                        }
                        AppLogger.tag(TAG).debug("checkPermissionRequestEach--:-ACCESS_FINE_LOCATION-:false")
                    }
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
    }

    // 用户协议弹窗

    private var permissionDialog: PermissionDialog = PermissionDialog.newInstance()

    /**
     * Single instance reused by handleTasks; its isAdded check keeps it from being shown twice.
     */
    private val newcomerDialog: NewcomerDialog = NewcomerDialog.newInstance()

    /**
     * Loads the list dialog ad into fl_ad when ads are enabled for that slot and audit mode is
     * off. Any null load, failed result, close or no-ad callback hides fl_ad again, so an empty
     * container never stays visible.
     */
    private fun initDialogAd() {
        if (!Constants.isAuditMode() && AdConfigManager.isAdEnabled("ql_list_dialog1")) {
            val data = AdViewFactory.loadAd("ql_list_dialog1")

            if (data != null) {
                data.observe(this, Observer<AdData?> { adData ->
                    if (adData != null && adData.isSuccess()) {
                        val dialog = AdRenderer.render(adData, fl_ad)
                        dialog?.onClose {
                            fl_ad.visibility = View.GONE
                        }
                        dialog?.onNoAd {
                            fl_ad.visibility = View.GONE
                        }

                    } else {
                        fl_ad.visibility = View.GONE
                    }
                })
            } else {
                fl_ad.visibility = View.GONE
            }
        }
    }

    /**
     *  插屏
     */
    private fun initIntersitialAd(sspName: String) {
        // Early returns in order: no network (type 0), another ad already showing, slot disabled.
        // A disabled slot still shakes the ball, since the close callback that would do it will
        // never come.
        adRequested = true
        val networkHelper = NetWorkTypeHelper.getInstance(context)
        if (networkHelper.getNetworkType() == 0) return

        val isNowShow = AdConfigManager.isAdShowing()
        if (isNowShow) return

        if (!AdConfigManager.isAdEnabled(sspName)) {
            startBallShake()
            return
        }

        // Stamps the navigator's last jump time just before the ad load starts.
        RouteNavigator.setLastJumpTime(System.currentTimeMillis())

        val adLiveData = AdViewFactory.loadAd(sspName)
        // The observer is added with observeForever, so it is not tied to the fragment's
        // lifecycle. It unregisters itself on the first successful result, so one interstitial is
        // rendered at most per load.
        val observer = object : Observer<AdData?> {
            override fun onChanged(adData: AdData?) {
                if (adData != null && adData.isSuccess()) {
                    // Rendering needs root_layout; without it adView keeps its earlier value,
                    // which may be null, so the close hook is skipped.
                    adLiveData?.removeObserver(this)
                    if (root_layout != null) {
                        adView = AdRenderer.render(adData, root_layout)
                    }
                    adView?.onClose {
                        startBallShake()
                    }
                }
            }
        }

        adLiveData?.observeForever(observer)
    }

    /**
     * Pauses or resumes both the clean button animator set and the header Lottie view. Resuming
     * resumes the current set, which before first visibility is still the empty set.
     */
    private fun toggleAnimations(isCancel: Boolean) {
        if (isCancel) {
            cleanAnimator.pause()
            lottie_clean_top?.pauseAnimation()
        } else {
            cleanAnimator.resume()
            lottie_clean_top?.resumeAnimation()
        }
    }

    /**
     * Maps scroll distance to toolbar background alpha over one toolbar height, clamped to 0..255.
     * Example: height 168 px and scroll 84 give 127.5, shown as 127; scroll 336 gives 510, clamped
     * to 255.
     */
    private fun updateToolbarAlpha(scrollOffset: Int) {
        // 获取 Toolbar 的动态高度
        val toolbarHeight = toolbar.height
        // Float division: height 0 gives Infinity (clamped to 255) for positive scroll, or NaN for
        // zero scroll, which fails both comparisons and converts to 0.
        val alpha = (scrollOffset.toFloat() / toolbarHeight * 255)

        // 更新透明度
        toolbar.background.mutate().alpha = if (alpha >= 255) 255 else if (alpha <= 0) 0 else alpha.toInt()
    }

    // 清理按钮状态管理
    private fun updateCleanButtonState() {
        // 控制垃圾数量显示
        clean_garbage_num?.isVisible = Constants.cleanState == STATE_SCANNING || Constants.cleanState == STATE_RESULT

        // 控制垃圾单位显示
        clean_garbage_unit?.isVisible = Constants.cleanState == STATE_SCANNING || Constants.cleanState == STATE_RESULT

        // 控制垃圾描述显示
        clean_garbage_content?.isVisible = Constants.cleanState == STATE_SCANNING || Constants.cleanState == STATE_RESULT

        // 控制垃圾图标显示
        img_clean_dustbin?.isVisible = Constants.cleanState == STATE_IDLE

        // 控制清理完成文本显示
        tv_clean_complete?.isVisible = Constants.cleanState == STATE_COMPLETE


        // 控制垃圾详情显示
        clean_garbage_details?.isVisible = Constants.cleanState == STATE_IDLE || Constants.cleanState == STATE_RESULT || Constants.cleanState == STATE_COMPLETE

        // 设置清理状态背景
        if (Constants.cleanState == STATE_COMPLETE) {
            // The visibility rules above give, by state: idle shows the dustbin and details;
            // scanning shows number, unit and description; result adds details to those; complete
            // shows the completion text and details. Only complete gets the green button text and
            // background.
            context?.apply {
                clean_btn.setTextColor(resources.getColor(R.color.color_417505))
            }
            clean_btn.setBackgroundResource(R.drawable.bg_main_top_btn_clean_complete)
        } else {
            context?.apply {
                clean_btn.setTextColor(resources.getColor(R.color.color_F77120))
            }
            clean_btn.setBackgroundResource(R.drawable.bg_main_top_btn_clean)
        }
    }

    /**
     *  悬浮球失效提醒弹窗
     */
    private fun showBallTipDialog() {
        if (activity?.supportFragmentManager != null) {
            if (tipsDialog.isAdded) {
                tipsDialog.dismissAllowingStateLoss()
            }
            tipsDialog.setTitleText("悬浮球提醒失效")
            tipsDialog.setContentText("修复后可以提升300%清理效果")
            tipsDialog.setOnConfirmClick {
                tipsDialog.dismissAllowingStateLoss()
                router.navigate("/module_clean/main/permission")
            }
            fragmentManager?.let {
                DialogPoolProvider.get("main")
                    .enqueue(DialogPool.Request(tipsDialog, "textTips", it, 3))
            }
        }
    }

    /**
     * Without opened protection this shows the hint and rotates the warning icon over 3000 ms,
     * swinging between -shakeDegrees and +shakeDegrees every 10 percent and ending at 0. The hint
     * hides when the swing ends. With protection opened only the hint is hidden.
     */
    private fun startBallShake(shakeDegrees: Float = 30f) {
        try {
            if (PermissionUtil.isProtectOpened(context)) {
                tv_float_ball_desc?.isGone = true
            } else {
                tv_float_ball_desc?.isVisible = true

                // Eleven keyframes at fractions 0.0 to 1.0. With the default 30 the icon is at
                // -30° at 300 ms, +30° at 600 ms, and back to 0° at 3000 ms.
                val keyframe = Keyframe.ofFloat(0f, 0f)
                val keyframe2 = Keyframe.ofFloat(0.1f, -shakeDegrees)
                val keyframe3 = Keyframe.ofFloat(0.2f, shakeDegrees)
                val keyframe4 = Keyframe.ofFloat(0.3f, -shakeDegrees)
                val keyframe5 = Keyframe.ofFloat(0.4f, shakeDegrees)
                val keyframe6 = Keyframe.ofFloat(0.5f, -shakeDegrees)
                val keyframe7 = Keyframe.ofFloat(0.6f, shakeDegrees)
                val keyframe8 = Keyframe.ofFloat(0.7f, -shakeDegrees)
                val keyframe9 = Keyframe.ofFloat(0.8f, shakeDegrees)
                val keyframe10 = Keyframe.ofFloat(0.9f, -shakeDegrees)
                val keyframe11 = Keyframe.ofFloat(1.0f, 0f)

                val valuesHolder = PropertyValuesHolder.ofKeyframe(
                    View.ROTATION,
                    keyframe,
                    keyframe2,
                    keyframe3,
                    keyframe4,
                    keyframe5,
                    keyframe6,
                    keyframe7,
                    keyframe8,
                    keyframe9,
                    keyframe10,
                    keyframe11
                )

                // A new animator replaces the field on every call.
                warningAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_float_ball_warning, valuesHolder)
                warningAnimator?.setDuration(3000)
                warningAnimator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        tv_float_ball_desc?.isGone = true
                    }
                })

                if (warningAnimator?.isRunning == false) {
                    warningAnimator?.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reconfigures the single PermissionDialog instance and queues it in the "main" DialogPool. An
     * added copy is dismissed first, so one instance is never queued twice. The callbacks capture
     * the grant flags of this call, not later ones.
     */
    private fun showUserAgreementDialog(existStorage: Boolean, existReadPhoneState: Boolean, existLocal: Boolean, isShowAgreement: Boolean = false) {
        try {

            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }

            val isAuditMode = Constants.isAuditMode()

            // Outside audit mode, merely showing the dialog marks the agreement as seen.
            // onFragmentFirstVisible then takes the permission branch, not the first-launch one.
            if (!isAuditMode) {
                kuePreferences(Kue.getKue()).edit { putBoolean("isShowedUserAgreement", true) }
            }

            // agreed is true only on the first-launch call from onFragmentFirstVisible; every
            // other caller leaves it false.
            permissionDialog.agreed = isShowAgreement
            permissionDialog.storageGranted = existStorage
            permissionDialog.deviceGranted = existReadPhoneState
            // Audit mode reports location as granted to the dialog, matching requestPermissions,
            // which never asks for it there.
            permissionDialog.locationGranted = if (!Constants.isAuditMode()) existLocal else true
            // The link callbacks hide rather than dismiss, so the dialog stays added while the web
            // page is open. onFragmentVisible shows it again on return.
            permissionDialog.userAgreementCallback =
                {
                    permissionDialog.dialog?.hide()
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl())
                    )
                }
            permissionDialog.privacyPolicyCallback =
                {
                    permissionDialog.dialog?.hide()
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl())
                    )
                }
            // The dialog is dismissed only when all three flags were already true at call time.
            // Otherwise it stays up for closeCallback to drive the system request.
            permissionDialog.openPermissionCallback =
                {
                    kuePreferences(Kue.getKue()).edit { putBoolean("isShowedUserAgreement", true) }
                    //如果获取了所有的权限
                    if (existStorage && existReadPhoneState && existLocal) {
                        permissionDialog.dismissAllowingStateLoss()
                    }
                }

            // Closing the dialog triggers the system permission request with the settings fallback
            // turned on.
            permissionDialog.closeCallback = {
                //是否可以弹出系统权限框
                requestPermissions(existStorage, existReadPhoneState, existLocal, true)
            }

            // 显示权限弹窗
            val manager = fragmentManager
            manager?.let {
                DialogPoolProvider.get("main")
                    .enqueue(DialogPool.Request(permissionDialog, "shoesAddition", it, 1))
            }
        } catch (e: Throwable) {
            Timber.tag("CleanFragment").e(e)
        }
    }

    /**
     *  动态壁纸状态检查与上报
     */
    private fun reportWallpaperState() {
        // Needs a context and does nothing while detached.
        context?.let {
            val serviceName = KeepLiveWallpaper.getWallpaperServiceName(it)
            AppLogger.tag("WallPaperTag").info(" wallpaperservicename = $serviceName")
            val wallpaperShowed = kuePreferences(Kue.getKue()).getBoolean("wallpaper_showed", false)
            // The first run marks the wallpaper as shown, then calls setWallpaper only when no
            // service name is found or the wallpaper is not set. Later runs never set it again;
            // they only report when it is still missing.
            if (!wallpaperShowed) {
                kuePreferences(Kue.getKue()).edit { putBoolean("wallpaper_showed", true) }
                if (serviceName.isNullOrEmpty() || !KeepLiveWallpaper.isWallpaperSet(it)) {
                    KeepLiveWallpaper(it).setWallpaper()
                    AppLogger.tag("WallPaperTag").info("设置壁纸 包名 = " + it.packageName + ",wallpaperservicename = " + serviceName)
                }
            } else if (serviceName.isNullOrEmpty() || !KeepLiveWallpaper.isWallpaperSet(it)) {
                // Missing service names are sent as the text "null" in both reports.
                EventTracker.track(
                    "user_action",
                    listOf("wallpaper_app", "wallpaper_app_servicename", "null", "null", if (serviceName.isNullOrEmpty()) "null" else serviceName)
                )
                BigDataReportV2.report(
                    BigDataReportKey.WALL_PAPER_EN.value,
                    "cd_p",
                    listOf("", "ser", if (serviceName.isNullOrEmpty()) "null" else serviceName, it.packageName)
                )
                AppLogger.tag("WallPaperTag").info("数据上报 wallpaperservicename = $serviceName")
            }
        }
    }

    /**
     *  微信专清状态
     */
    private fun updateWechatState() {
        // Orange when CleanStatus reports WeChat garbage, grey otherwise. The event-bus handler
        // and onFragmentVisible both call this.
        if (CleanStatus.needWechatClean()) { //有可清理的微信垃圾
            wechat_content.setTextColor(resources.getColor(R.color.color_FF9100))
        } else {
            wechat_content.setTextColor(resources.getColor(R.color.color_999999))
        }
    }

    /**
     *  短视频专清状态
     */
    private fun updateShortVideoState() {
        // Same colour rule as the WeChat row, driven by needVideoClean.
        if (CleanStatus.needVideoClean()) { //有可清理的短视频垃圾
            short_video_content.setTextColor(resources.getColor(R.color.color_FF9100))
        } else {
            short_video_content.setTextColor(resources.getColor(R.color.color_999999))
        }

    }

    /**
     *  查杀病毒状态
     */
    private fun updateVirusState() {
        // High risk takes priority and sets its own text. Otherwise the text is fixed and only the
        // colour follows needVirusKill.
        if (CleanStatus.isVirusHighRisk()) {
            virus_content.setTextColor(resources.getColor(R.color.color_FF9100))
            virus_content.text = "存在极大风险"
        } else {
            if (CleanStatus.needVirusKill()) {
                virus_content.setTextColor(resources.getColor(R.color.color_FF9100))
            } else {
                virus_content.setTextColor(resources.getColor(R.color.color_999999))
            }
            virus_content.text = "建议经常杀毒"

        }
    }

    /**
     *  手机加速状态
     */
    private fun updateAccelerationInfo() {
        // Constants.getMemoryPercent is read again for the label, the threshold and
        // MemoryUsageManager.
        acceleration_content.text = String.format(resources.getString(R.string.memory_used_str), "${Constants.getMemoryPercent()}%")

        // Below 50 percent the text is grey, from 50 up orange. Example: 49 gives grey, 50 gives
        // orange. Both branches set the same icon.
        if (Constants.getMemoryPercent() < 50) {
            img_acceleration.setImageResource(R.drawable.ic_icon_main_acceleration)
            acceleration_content.setTextColor(resources.getColor(R.color.color_999999))
        } else {
            img_acceleration.setImageResource(R.drawable.ic_icon_main_acceleration)
            acceleration_content.setTextColor(resources.getColor(R.color.color_FF9100))
        }
        // After the row is updated, the percentage is passed on to MemoryUsageManager and the
        // widgets are refreshed.
        MemoryUsageManager.getInstance(context).updateUsage(Constants.getMemoryPercent())
        context?.let { WidgetUpdater.update(it) }
    }

    /**
     *  监听小组件状态
     */
    private fun observeWidgetState() {
        // While set_widget is false, each call reports the widget-not-set event before the check
        // is requested.
        if (!kuePreferences(Kue.getKue()).getBoolean("set_widget", false)) {
            EventTracker.track("user_action", listOf("appwidget", "ql_appwidget_set_success_all", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "st_o")
        }


        // The check is requested before the observer below is added; the result reaches it through
        // widgetCheckData.
        viewModel.checkWidget()

        // Bound to this fragment's lifecycle. Only the first result ever (first_widget_tips still
        // true) shows the tips regardless of the server answer. After that, is_check "1" shows
        // them only while set_widget is false, "2" only reports, and null or other values do
        // nothing.
        viewModel.widgetCheckData.observe(this, Observer<WidgetCheckEntity?> { checkEntity ->

            if (kuePreferences(Kue.getKue()).getBoolean("first_widget_tips", true)) { /*第一次*/
                // Cleared before the tips show, so a second emission does not take this branch
                // again.
                kuePreferences(Kue.getKue()).edit { putBoolean("first_widget_tips", false) }
                EventTracker.track("user_action", listOf("appwidget", "ql_appwidget_noset_need_dialog\u00a0", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_w")
                context?.let { WidgetTipsHelper.show(it) }
            } else if (checkEntity != null && checkEntity.is_check == "1") {
                if (!kuePreferences(Kue.getKue()).getBoolean("set_widget", false)) {
                    EventTracker.track("user_action", listOf("appwidget", "ql_appwidget_noset_need_dialog\u00a0", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_w")
                    context?.let { WidgetTipsHelper.show(it) }
                }
            } else if (checkEntity != null && checkEntity.is_check == "2") {
                EventTracker.track("user_action", listOf("appwidget", "ql_appwidget_noset_noneed_dialog", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_b")
            }
        })


        // Delivers loadNewcomerTasks results into handleTasks, including null for a failed
        // request.
        viewModel.taskData.observe(this, Observer<List<TaskEntity>?> { it ->
            handleTasks(it)
        })
    }

    /**
     *  处理新手任务结果
     */

    @SuppressLint("SetTextI18n")
    private fun handleTasks(tasks: List<TaskEntity>?) {
        // Null counts as a failed request and non-null as a success, even when the list is empty.
        // Only the success case goes on to the loop.
        if (tasks == null) {
            EventTracker.track("user_action", listOf("newred", "newred_request_failure", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_f")
        } else {
            EventTracker.track("user_action", listOf("newred", "newred_request_success", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "nr_o")
        }

        // Iterates over a copy of the list. Only task id 5 is acted on; all other ids are ignored.
        tasks?.toList()?.forEach { task ->
            when (task.id) {
                5 -> { // 每个任务的id对应不同的逻辑

                    // Status 0 (not yet done) sets NEWCOMER true, then looks at NEWCOMER_COMPLETE.
                    // Status 1 (done) clears NEWCOMER and records completion. Any other status
                    // changes nothing.
                    if (task.receive_coin_status == 0) { // 去完成

                        kuePreferences(Kue.getKue()).edit { putBoolean("NEWCOMER", true) }
                        // Completion already recorded overrides status 0: NEWCOMER is cleared
                        // again and no dialog is shown.
                        if (kuePreferences(Kue.getKue()).getString("NEWCOMER_COMPLETE", "") == "finish") {
                            kuePreferences(Kue.getKue()).edit { putBoolean("NEWCOMER", false) }
                            GlobalScope.launch(Dispatchers.Main) {
                                kuePreferences(Kue.getKue()).edit { putString("NEWCOMER_COMPLETE", "finish") }
                            }
                        } else {
                            // The dialog is shown on the main dispatcher and only if the fragment
                            // still has a fragment manager and the dialog is not already added, so
                            // repeated results do not stack it.
                            GlobalScope.launch(Dispatchers.Main) {
                                fragmentManager?.let { manager ->
                                    if (!newcomerDialog.isAdded) {
                                        newcomerDialog.show(manager, "newcomer")
                                    }
                                }
                            }
                        }

                    } else if (task.receive_coin_status == 1) {
                        // 任务完成
                        kuePreferences(Kue.getKue()).edit { putBoolean("NEWCOMER", false) }
                        // Completion is recorded as "finish", the value the status 0 branch checks
                        // to skip the dialog.
                        GlobalScope.launch(Dispatchers.Main) {
                            kuePreferences(Kue.getKue()).edit { putString("NEWCOMER_COMPLETE", "finish") }
                        }
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     *  开始扫描垃圾
     */
    private fun startScan() {
        // Clears the details text so the header click does not open detail pages while scanning.
        // Hiding the dustbin also stops onResume from starting a second scan.
        clean_garbage_details.text = ""
        clean_btn.text = "扫描中"
        img_clean_dustbin.visibility = View.GONE

        // Set before the UI refresh so updateCleanButtonState shows the counter, and so
        // onCleanClick answers taps with the wait toast.
        Constants.cleanState = STATE_SCANNING

        updateCleanButtonState()
        // 开始扫描垃圾
        appIml.startScan(object : CleanAppImpl.ScanCallback {
            // splitSize returns the number and the unit as two strings, shown in the counter and
            // unit labels as the running total grows.
            override fun onSizeChanged(size: Long) {
                val formatted = FileUtils.splitSize(size)
                clean_garbage_num?.text = formatted[0]
                clean_garbage_unit?.text = formatted[1]
            }

            // Builds the final total from the returned nodes. Only CleanSpicialAppItemInfo nodes
            // add their size, so other node types count as zero. Example: two such nodes of 3 MB
            // and 5 MB give 8 MB; a null list gives 0 and an empty dataNodes.
            override fun onScanComplete(dataList: List<BaseNode>?) {
                dataNodes = dataList ?: ArrayList<BaseNode>()
                var sum = 0L
                if (dataList != null) {
                    for (basenode in dataList) {
                        if (basenode is CleanSpicialAppItemInfo) {
                            sum += basenode.size
                        }
                    }
                }

                EventTracker.track("user_action", listOf("qingli_func_menu", "ql_scan_complete", "null", "null", "null", "$sum"))
                val formatted = FileUtils.splitSize(sum)

                // Entering result makes the details label active, and onCleanClick then goes on to
                // cleaning.
                Constants.cleanState = STATE_RESULT

                clean_garbage_details?.text = "查看垃圾详情 >"
                updateCleanButtonState()
                clean_garbage_num?.text = formatted[0]
                clean_garbage_unit?.text = formatted[1]

                // The number and unit are also stored joined in Constants before the widgets are
                // refreshed.
                Constants.garbageSizeText = formatted[0] + formatted[1]
                context?.let { WidgetUpdater.update(it) }
                clean_btn?.text = "立即清理"
                lottie_clean_top?.setAnimation("clean_main_uncheck.json")
                lottie_clean_top?.playAnimation()
            }
        })

        // The scanning animation starts after the scan is handed to CleanAppImpl; onScanComplete
        // later swaps it for the result animation.
        lottie_clean_top?.setAnimation("clean_main.zip")
        lottie_clean_top?.playAnimation()
    }
}
