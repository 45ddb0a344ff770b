/*
 * Runs a network-acceleration screen. On first visibility it reads the type, id and title
 * arguments. If CleanStatus reports the network is not slow, it goes straight to the clean-success
 * route. Otherwise it checks storage and phone-state permissions, showing PermissionDialog through
 * the "main" dialog pool when needed; it then records the run in preferences, calls WidgetUpdater
 * and starts the NetSpeedView animation, whose completion leads after one second to the success
 * route. isIdle gates toolbar and back navigation while the animation runs, and onDestroyView
 * clears the pending post and releases the speed view.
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
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity2
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.module.clean.R
import com.zm.module.clean.view.NetSpeedBottomView
import com.zm.module.clean.view.NetSpeedView
import com.zm.module.clean.viewmodel.CleanViewModel
import component.PermissionDialog
import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences
import timber.log.Timber
import utils.AppLauncher
import utils.CleanStatus
import utils.WidgetUpdater

/**
 * 网络加速
 */
@Route(path = "/module_clean/net_speed")
class NetSpeedFragment : BaseFragment() {

    /**
     * The only post on this handler is the delayed success navigation in startSpeed, which
     * onDestroyView removes.
     */
    private val handler = Handler()
    /**
     * While false, the toolbar navigation is ignored and onBackPressed blocks back.
     */
    private var isIdle = true
    /**
     * setupToolbar replaces both values; when the arguments lack "type", netSpeedType becomes 29
     * rather than this initial 8.
     */
    private var targetId = -1
    private var netSpeedType = 8

    /**
     * Returns a value in [0.096, 0.128); for example, Math.random() of 0.5 gives (1.6 + 9.6) / 100
     * = 0.112, which is passed as NetSpeedView's second argument.
     */
    private fun randomSpeedDelta(): Float {
        return (((Math.random() * 3.2) + 9.6) / 100).toFloat()
    }

    /**
     * Returns a value in [1.8, 2.6); for example, Math.random() of 0.5 gives 0.4 + 1.8 = 2.2.
     */
    private fun randomInitialSpeed(): Float {
        return ((Math.random() * 0.80) + 1.8).toFloat()
    }

    /**
     * success runs at once when both permissions are held; otherwise the dialog path calls success
     * or fail only after the user asks for the system request. The first call here creates the
     * lazy rxPermissions.
     */
    private fun checkPermissions(success: () -> Unit = {}, fail: () -> Unit = {}) {
        val isStorageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val isDeviceGranted = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)
        if (isStorageGranted && isDeviceGranted) {
            success.invoke()
        } else if (activity is BaseActivity2) {
            // Activity hosts go on without asking
            success.invoke()
        } else {
            showUserAgreementDialog(
                isStorageGranted,
                isDeviceGranted,
                success,
                fail,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        }
    }

    private fun setupToolbar() {
        // Taps do nothing while isIdle is false, so the user cannot leave mid-animation by this
        // route.
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            if (isIdle) {
                if (activity is BaseActivity2) {
                    activity?.finish()
                } else {
                    router.setDelay(0)
                    router.backTo("/module_clean/main")
                }
            }
        }

        // Missing arguments fall back to type 29, id -1 and the default title. The title goes into
        // the toolbar TextView, which the success navigation later reads back.
        netSpeedType = arguments?.getInt("type", 29) ?: 29
        targetId = arguments?.getInt("id", -1) ?: -1
        var title = "网络加速"
        arguments?.getString("title", "网络加速")?.let { title = it }
        view?.findViewById<TextView>(R.id.name_toolbar)?.let {
            it.text = title
        }
    }

    /**
     * One dialog instance is reused; showUserAgreementDialog dismisses it if it is added, then
     * reassigns its flags and callbacks before queueing it again.
     */
    private var permissionDialog = PermissionDialog.newInstance()

    @SuppressLint("CheckResult")
    fun requestPermissions(
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        // requestEachCombined emits one merged result: granted only if every requested permission
        // is granted. The settings page opens only when no denied permission may still show a
        // rationale.
        rxPermissions.requestEachCombined(*permissions)
            .subscribe(
                {
                    if (it.granted) {
                        success()
                    } else {
                        // Permanently denied: send the user to the app's settings
                        if (!it.shouldShowRequestPermissionRationale) {
                            context?.let { AppLauncher.openAppSettings(it, BaseApplication.app.packageName) }
                        }
                        fail()
                    }
                }, {
                    // An error in the permission stream leaves the screen: an activity host
                    // finishes, otherwise the route is popped.
                    it.printStackTrace()
                    if (activity is BaseActivity2) {
                        activity?.finish()
                    } else {
                        router.back()
                    }
                }
            )
    }

    private fun showUserAgreementDialog(
        storageGranted: Boolean,
        deviceGranted: Boolean,
        success: () -> Unit = {},
        fail: () -> Unit = {},
        vararg permissions: String
    ) {
        try {
            if (permissionDialog.isAdded)
                permissionDialog.dismissAllowingStateLoss()

            permissionDialog.storageGranted = storageGranted
            permissionDialog.deviceGranted = deviceGranted
            // Location is always reported as granted, since only storage and phone state are
            // requested here.
            permissionDialog.locationGranted = true
            permissionDialog.userAgreementCallback = {
                // Hides the dialog instead of dismissing it, so it stays added and
                // onFragmentVisible can show it again when the user returns from the agreement
                // page.
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl())
                    )
                } else {
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl())
                    )
                }
            }
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                if (activity is BaseActivity2) {
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl())
                    )
                } else {
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl())
                    )
                }
            }
            // The system request started here reports back to the success and fail lambdas that
            // checkPermissions passed in.
            permissionDialog.openPermissionCallback = {
                requestPermissions(success, fail, *permissions)
            }
            fragmentManager?.let {
                // The dialog is queued under tag "shoesAddition" with value 1. If fragmentManager
                // is null, nothing is shown and neither success nor fail ever runs.
                DialogPoolProvider.get("main").enqueue(
                    DialogPool.Request(
                        permissionDialog,
                        "shoesAddition",
                        it,
                        1
                    )
                )
            }
        } catch (e: Throwable) {
            // Any throwable while configuring or queueing is logged under TAG and swallowed, so
            // neither callback fires.
            Timber.tag(TAG)
                .e(e)
        }
    }
    private fun startSpeed() {
        // Stays false until the delayed post sets it back to true, blocking toolbar and back
        // navigation for the whole animation.
        isIdle = false

        val bottomAnimView = view?.findViewById<NetSpeedBottomView>(R.id.bottomAnimView)
        bottomAnimView?.visibility = View.VISIBLE
        bottomAnimView?.playAnim()

        // Both callbacks hide and stop the bottom animation. Only the second navigates, passing
        // its string argument as "contentText" to the success route.
        view?.findViewById<NetSpeedView>(R.id.netSpeedView)?.setNetSpeedData(
            randomInitialSpeed(), randomSpeedDelta(), 1000, 2500, {
                view?.findViewById<NetSpeedBottomView>(R.id.bottomAnimView)?.run {
                    visibility = View.GONE
                    stopAnim()
                }
            }, {
                view?.findViewById<NetSpeedBottomView>(R.id.bottomAnimView)?.run {
                    visibility = View.GONE
                    stopAnim()
                }
                // isIdle is restored before navigating, so back is no longer blocked once the
                // success page appears.
                handler.postDelayed({
                    isIdle = true
                    if (activity is BaseActivity2) {
                        // Both host branches pop this screen before pushing the success route with
                        // the same type, title, id and text.
                        router.back()
                        router.setDelay(0)
                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf(
                                "type" to netSpeedType,
                                "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                                    ?: "网络加速"),
                                "contentText" to it,
                                "id" to targetId
                            )
                        )
                    } else {
                        router.back()
                        router.setDelay(0)
                        router.navigate(
                            "/module_clean/main/clean_succ",
                            mapOf(
                                "type" to netSpeedType,
                                "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                                    ?: "网络加速"),
                                "contentText" to it,
                                "id" to targetId
                            )
                        )
                    }
                }, 1000)
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_netspeed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending second before the success page ends with the view.
        handler.removeCallbacksAndMessages(null)
        // Frees whatever NetSpeedView holds once the view is torn down.
        view?.findViewById<NetSpeedView>(R.id.netSpeedView)?.release()
    }

    override fun onBackPressed(): Boolean {
        return !isIdle
    }

    /**
     * setupToolbar must run first, since both the early exit and startSpeed read netSpeedType,
     * targetId and the toolbar title it sets.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        setupToolbar()
        // A network that is not slow skips permissions and animation and shows success with fixed
        // text; the return stops the speed-up path.
        if (!CleanStatus.isNetworkSlow()) {
            if (activity is BaseActivity2) {
                router.back()
                router.setDelay(0)
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf(
                        "type" to netSpeedType,
                        "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                            ?: "网络加速"),
                        "contentText" to "已加速至最佳状态!",
                        "id" to targetId
                    )
                )
            } else {
                router.back()
                router.setDelay(0)
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf(
                        "type" to netSpeedType,
                        "title" to (view?.findViewById<TextView>(R.id.name_toolbar)?.text
                            ?: "网络加速"),
                        "contentText" to "已加速至最佳状态!",
                        "id" to targetId
                    )
                )
            }
            return
        }
        checkPermissions({
            // Stores a count of 1 and the current epoch milliseconds; apply() writes
            // asynchronously, and WidgetUpdater is called right after.
            kuePreferences(Kue.getKue()).edit().apply {
                putInt("num_net_speed", 1)
                putLong("time_net_speed", System.currentTimeMillis())
                apply()
            }
            context?.let {
                WidgetUpdater.update(it)
            }
            startSpeed()
        }, {
            // A refused request leaves the screen the same way the permission-stream error does.
            if (activity is BaseActivity2) {
                activity?.finish()
            } else {
                router.back()
            }
        })
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Shows again the dialog that the agreement and privacy callbacks only hid, once the user
        // returns to this fragment.
        if (permissionDialog.isAdded)
            permissionDialog.dialog?.show()
    }

    companion object {
        const val TAG = "NetSpeedFragment"
    }

    private val viewModel by viewModels<CleanViewModel>()

    /**
     * Lazy, so RxPermissions(this) is built on its first use in checkPermissions, after the
     * fragment is attached; logging is turned off.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
            .apply { setLogging(false) }
    }
}
