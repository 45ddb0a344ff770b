/*
 * Runs a timed virus-scan screen. On first display it checks storage and phone-state permissions
 * and reads its title, icon type, content text and id from the arguments. It then either jumps
 * straight to the success page, or settles permissions, records the run in preferences and starts
 * the scan. KillVirusViewModel drives two progress phases through callbacks, scan and then kill,
 * and each callback rewrites the percent text, background, status line and bottom icons at fixed
 * percentages. The idle flag is false from scan start until the pause after the kill ends. The two
 * handlers hold the one-second pauses between phases and are cleared with the view.
 */
package com.zm.module.clean.component

import android.Manifest
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.module.clean.R
import com.zm.module.clean.viewmodel.CleanViewModel
import com.zm.module.clean.viewmodel.KillVirusViewModel
import component.PermissionDialog
import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences
import kotlinx.android.synthetic.main.fragment_killvirus.*
import timber.log.Timber
import utils.AppLauncher
import utils.CleanStatus
import utils.WidgetUpdater

/**
 * 杀毒的进度页
 */
@Route(path = "/module_clean/kill_virus")
class KillVirusFragment : BaseFragment() {

    /**
     * Holds only the one-second pause between the end of the kill phase and the jump to the
     * success page.
     */
    private val handler: Handler = Handler()
    /**
     * Set false in startScanVirus and back to true only inside the delayed post after the kill
     * finishes. While it is false, onBackPressed returns true and the toolbar navigation click
     * does nothing.
     */
    private var idle = true

    /**被杀元素状态信息*/
    private var stepIndex = -1

    /**主界面标题*/
    private var title: String = "手机杀毒"

    /**完成的图标类型*/
    private var type: Int = 7

    /**完成的标题内容*/
    private var contentText: String = "杀毒完成"

    /** ID */
    private var id: Int = -1

    /**进度主界面的Text提示*/
    private val statusTexts =
        arrayOf("隐私风险扫描中…", "网络安全扫描中…", "扫描已完成", "优化隐私安全", "优化网络安全")
    private val backgrounds =
        arrayOf(R.drawable.bg_netspeed_fragment, R.drawable.bg_killvirus2_fragment)
    /**杀毒的元素数量*/
    private val itemCount = 4

    /**
     * Created on first use and holds only the one-second pause between the end of the scan and
     * startDoKill.
     */
    private val mHandler by lazy {
        Handler()
    }

    /**
     * Scoped to this fragment, so scan and kill progress state lives as long as the fragment, not
     * the activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this@KillVirusFragment).get(KillVirusViewModel::class.java)
    }


    companion object {
        const val TAG = "KillVirusFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_killvirus, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending posts on mHandler and handler are removed and progress is cancelled, so scan
        // callbacks stop touching views, and the pause before the success page ends, once the
        // view is gone.
        mHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        viewModel.cancelProgress()
        // The view may already be null here, so the animation is cancelled only when the layout
        // still exists.
        view?.let {
            it.findViewById<LottieAnimationView>(R.id.lottie_scan)?.cancelAnimation()
        }
    }

    /**是否允许启动fragment的onBackPressed*/
    override fun onBackPressed() = !idle

    /**
     * Gate order is permissions, then arguments, then whether a kill is needed, then the
     * permission flow that starts the scan.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val granted =
            rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)   //存储权限
        val deviceGranted =
            rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)   //手机信息权限
        // Only a BaseActivity host is sent back to the main clean page at once when either
        // permission is missing, and nothing else runs. Other hosts continue and go through
        // initPermissions later.
        if (activity is BaseActivity) {
            if (!(granted && deviceGranted)) {
                router.setDelay(0L)
                router.backTo("/module_clean/main")
                return
            }
        }
        setupViews()
        // This branch needs setupViews to have run first, because the map reads type, title and id
        // from the arguments. Instead of contentText, it always reports "手机很安全" without scanning.
        if (!CleanStatus.needVirusKill()) {
            if (activity is BaseActivity2) {
                router.back()
                router.setDelay(0L)
                val map = mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to "手机很安全",
                    "id" to id
                )
                router.navigate(
                    "/module_clean/main/clean_succ",
                    map
                )
            } else {
                router.back()
                router.setDelay(0L)
                val map = mapOf(
                    "type" to type,
                    "title" to title,
                    "contentText" to "手机很安全",
                    "id" to id
                )
                router.navigate(
                    "/module_clean/main/clean_succ",
                    map
                )
            }
        } else {
            // The success lambda writes the usage record before the scan starts, so it is stored
            // even if the user never sees the result. The fail lambda finishes a BaseActivity2
            // host or pops the route otherwise.
            initPermissions({
                kuePreferences(Kue.getKue()).edit {
                    putInt("num_kill_virus", 1)
                    putLong("time_kill_virus", System.currentTimeMillis())
                    putString("today_first_virus_date", CleanStatus.todayDate())
                }
                // The widget is refreshed after the preferences edit so it can read the values
                // just written.
                context?.let { context ->
                    WidgetUpdater.update(context)
                }
                startScanVirus()
            }, {
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.back()
                }
            })
        }
    }

    private val cleanViewModel: CleanViewModel by viewModels()

    /**
     * Navigation is ignored while a scan or kill is running, so the user cannot leave mid-progress
     * from the toolbar.
     */
    private fun setupViews() {
        toolbar?.setNavigationOnClickListener {
            if (idle) {
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.back()
                }
            }
        }
        // Each argument falls back to the same default as its field, so a missing bundle leaves
        // title "手机杀毒", type 7, contentText "杀毒完成" and id -1.
        title = arguments?.getString("title") ?: "手机杀毒"
        type = arguments?.getInt("type", 7) ?: 7
        contentText = arguments?.getString("contentText") ?: "杀毒完成"
        id = arguments?.getInt("id", -1) ?: -1
        name_toolbar.text = title

    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // The agreement and privacy callbacks hide the dialog before navigating away. This
        // re-shows it when the fragment becomes visible again, but only if it is still attached
        // and has a Dialog.
        if (permissionDialog.isAdded && permissionDialog.dialog != null) {
            permissionDialog.dialog!!.show()
        }
    }

    /**
     * Requests all given permissions together and reacts once to their combined result. The error
     * path leaves the screen the same way the fail path of onFragmentFirstVisible does.
     */
    @SuppressLint("CheckResult")
    fun checkPermissionRequestEachCombined(
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        rxPermission.requestEachCombined(*permissions)
            .subscribe({
                // Granted means every permission was granted. The rationale case means at least
                // one was denied but can still be asked again. The last branch is a denial the
                // system will no longer prompt for, so the app settings page is opened before fail
                // runs.
                when {
                    it.granted -> {   //同意
                        success()
                    }
                    it.shouldShowRequestPermissionRationale -> {  //拒绝
                        fail()
                    }
                    else -> {   //点击禁止后的拒绝回调
                        context?.let {
                            AppLauncher.openAppSettings(
                                it,
                                BaseApplication.app.packageName
                            )
                        }
                        fail()
                    }
                }
            }, {
                it.printStackTrace()
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.back()
                }
            })
    }

    /**
     * Logging is switched off, and the instance is built lazily against this fragment, so it is
     * first made on the first isGranted call.
     */
    private val rxPermission by lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }

    /**
     * One dialog instance is reused. Each call to showUserAgreementDialog reconfigures it instead
     * of creating a new one.
     */
    private var permissionDialog = PermissionDialog.newInstance()
    private fun showUserAgreementDialog(
        storageGranted: Boolean,
        deviceGranted: Boolean,
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {

        try {
            // An already added dialog is dismissed first, so the pool does not hold the same
            // fragment twice when this runs again.
            if (permissionDialog.isAdded)
                permissionDialog.dismissAllowingStateLoss()
            permissionDialog.storageGranted = storageGranted
            permissionDialog.deviceGranted = deviceGranted
            // Location is always marked granted because only storage and phone state are requested
            // here.
            permissionDialog.locationGranted = true
            // Both branches navigate to the same secrets page. Only the URL differs, switching to
            // the audit URL when Constants.isAuditMode() is true.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2)
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            "url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl()
                            else ConfigUrls.userAgreementUrl()
                        )
                    )
                else
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            "url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl()
                            else ConfigUrls.userAgreementUrl()
                        )
                    )
            }

            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2)
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            "url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl()
                            else ConfigUrls.privacyPolicyUrl()
                        )
                    )
                else
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            "url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl()
                            else ConfigUrls.privacyPolicyUrl()
                        )
                    )
            }
            // Tapping the open-permission button starts the real system request with the same
            // success and fail lambdas that initPermissions received.
            permissionDialog.openPermissionCallback = {
                checkPermissionRequestEachCombined(success, fail, *permissions)
            }

            // The dialog is queued in the "main" dialog pool instead of shown directly, and
            // nothing is queued when fragmentManager is null.
            fragmentManager?.let {
                DialogPoolProvider.get("main")
                    .enqueue(
                        DialogPool.Request(permissionDialog, "shoesAddition", it, 1)
                    )
            }
        } catch (e: Throwable) {
            // Any failure while configuring or queueing the dialog is only logged, so success and
            // fail are never called in that case.
            Timber.tag(TAG).e(e)
        }

    }

    /**
     * 根据用户是否拥有了所需权限做判断
     */
    private fun initPermissions(
        success: () -> Unit = {},
        fail: () -> Unit = {}
    ) {
        val storageGranted =
            rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)   //存储权限

        val deviceGranted =
            rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)   //手机信息权限

        // With both permissions present success runs at once. A BaseActivity2 host also gets
        // success without any request. Every other host is shown the agreement dialog, which asks
        // for both permissions.
        if (storageGranted && deviceGranted) {
            success()
        } else {
            if (activity is BaseActivity2) {
                success()
            } else
                showUserAgreementDialog(
                    storageGranted,
                    deviceGranted,
                    success,
                    fail,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                    )
        }
    }


    //开始扫描病毒
    private fun startScanVirus() {
        // Set before the animation and scan begin, so back and toolbar are blocked from the first
        // progress tick.
        idle = false

        lottie_scan.playAnimation()
        // The progress lambda runs per tick and the last lambda runs when the scan is done. That
        // completion waits one second on mHandler before the kill phase starts.
        viewModel.scan(3500L, { progress ->
            tv_percent_kill.text = "$progress"
            // The exact values 0, 50, 70 and 100 switch phases. For example, 0 resets every bottom
            // icon to its idle state, and 50 switches to the second background and marks one
            // private finding with the count "1".
            when (progress) {
                0 -> {
                    root_view.setBackgroundResource(backgrounds[0])
                    tv_title_desc.text = statusTexts[0]
                    iv_bottom_private.visibility = View.VISIBLE
                    ll_bottom_private_status.visibility = View.INVISIBLE
                    iv_bottom_private_status.visibility = View.INVISIBLE
                    iv_bottom_virus.visibility = View.VISIBLE
                    iv_bottom_virus_status.visibility = View.INVISIBLE
                    iv_bottom_net.visibility = View.VISIBLE
                    ll_bottom_net_status.visibility = View.INVISIBLE
                    iv_bottom_net_status.visibility = View.INVISIBLE
                }
                50 -> {
                    root_view.setBackgroundResource(backgrounds[1])
                    tv_title_desc.text = statusTexts[1]
                    iv_bottom_private.visibility = View.INVISIBLE
                    ll_bottom_private_status.visibility = View.VISIBLE
                    tv_bottom_private_status.text = "1"
                    iv_bottom_private_status.visibility = View.INVISIBLE
                }
                70 -> {
                    iv_bottom_virus.visibility = View.INVISIBLE
                    iv_bottom_virus_status.visibility = View.VISIBLE
                }
                100 -> {
                    tv_title_desc.text = statusTexts[2]
                    iv_bottom_net.visibility = View.INVISIBLE
                    ll_bottom_net_status.visibility = View.VISIBLE
                    tv_bottom_net_status.text = "1"
                    iv_bottom_net_status.visibility = View.INVISIBLE
                }
            }
            // Each half of the bar is cut into tenths, and the item list is reloaded only when the
            // tenth changes, not on every tick.
            when (progress) {
                in 1..49 -> {
                    // For example, progress 23 gives step 2, which loads privacyItems(2, 4).
                    // Progress 40 to 49 gives step 4, which fails the 0..3 check, so the list is
                    // left as it was.
                    if (stepIndex != progress / 10) {
                        stepIndex = progress / 10
                        if (stepIndex in 0..3) {
                            val data = viewModel.privacyItems(stepIndex, itemCount)
                            itemStatusView.setData(data)
                        }
                    }
                }
                in 51..99 -> {
                    // The second half is offset by 50, so progress 73 gives (73-50)/10 = 2 and
                    // loads networkItems(2, 4). Progress 90 to 99 gives step 4 and is skipped.
                    if (stepIndex != (progress - 50) / 10) {
                        stepIndex = (progress - 50) / 10
                        if (stepIndex in 0..3) {
                            val data = viewModel.networkItems(stepIndex, itemCount)
                            itemStatusView.setData(data)
                        }
                    }
                }
                else ->  {
                    // At 0, 50 and 100 the step is reset to -1, so the first tick of the next half
                    // always counts as a change and loads fresh items.
                    stepIndex = -1
                }
            }
        }, {
            // The pause goes through mHandler so onDestroyView can drop it if the view disappears
            // during the wait.
            mHandler.postDelayed({
                startDoKill()
            }, 1000L)
        })
    }

    //开始真正执行杀毒操作
    fun startDoKill() {
        // Runs the second, shorter progress pass with 1500L. Its ticks only restyle the page, and
        // its completion leads to the success page.
        viewModel.kill(1500L, {
            tv_percent_kill.text = "$it"
            // The item list from the scan phase is cleared on every kill tick.
            itemStatusView.setData(null)
            // 0 restores the first background and the privacy-optimising text. 50 and 90 swap the
            // private and network counters for their finished status icons.
            if (it == 0) {
                root_view.setBackgroundResource(backgrounds[0])
                tv_title_desc.text = statusTexts[3]
            }
            if (it == 50) {
                tv_title_desc.text = statusTexts[4]
                iv_bottom_private.visibility = View.INVISIBLE
                ll_bottom_private_status.visibility = View.INVISIBLE
                iv_bottom_private_status.visibility = View.VISIBLE
            }
            if (it == 90) {
                iv_bottom_net.visibility = View.INVISIBLE
                ll_bottom_net_status.visibility = View.INVISIBLE
                iv_bottom_net_status.visibility = View.VISIBLE
            }
        }, {
            // After a one-second pause, idle is restored before navigation. The page is popped and
            // the success page opens with the arguments read in setupViews, including the
            // contentText argument rather than a fixed text.
            handler.postDelayed({
                idle = true
                if (activity is BaseActivity2) {
                    router.back()
                    val map = mapOf(
                        "type" to type,
                        "title" to title,
                        "contentText" to contentText,
                        "id" to id
                    )
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        map
                    )

                } else {
                    router.back()
                    val map = mapOf(
                        "type" to type,
                        "title" to title,
                        "contentText" to contentText,
                        "id" to id
                    )
                    router.navigate(
                        "/module_clean/main/clean_succ",
                        map
                    )

                }
            }, 1000L)
        })
    }

}
