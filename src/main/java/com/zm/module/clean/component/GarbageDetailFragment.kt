/*
 * Shows the garbage-clean list and its clean button. When the fragment first becomes visible it
 * sets up the toolbar and checks the storage and phone-state permissions. If either is missing, a
 * PermissionDialog is queued, and its open callback asks for the permissions through
 * rxPermissions. Once permission succeeds, the list view built by CleanAppImpl is added to the
 * page. cleanSize is kept current by the scan-finish and size-change listeners, and it drives the
 * button's label and enabled state. Clicking the button cleans, pops this page and opens the speed
 * page with the result text.
 */
package com.zm.module.clean.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.module.clean.R
import com.zm.module.clean.impl.CleanAppImpl
import component.PermissionDialog
import configs.ConfigUrls
import configs.Constants
import helpers.EventTracker
import timber.log.Timber
import utils.AppLauncher

@Route(path = "/module_clean/garbage_detail")
class GarbageDetailFragment : BaseFragment() {

    /**
     * Lazy, so activity and router are read on first use, in showCleanButton, well after attach.
     */
    private val cleanAppImpl by lazy {
        CleanAppImpl(activity, router)
    }

    /**
     * Created on the first checkPermissions call, with library logging turned off.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }

    /**
     * Never set to false in this class, so the toolbar navigation always calls router.back() and
     * onBackPressed returns false.
     */
    private var isFirstEnter = true

    /**
     * Size last reported by CleanAppImpl; the clean button is enabled only while it is above 0.
     */
    private var cleanSize = 0L

    /**
     * A single instance is reused for the fragment's lifetime; showPermissionDialog reconfigures
     * it on each call.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.newInstance()

    companion object {
        const val TAG = "GarbageDetailFragment"
    }

    override fun onBackPressed(): Boolean {
        //非第一次进入
        return !isFirstEnter
    }

    /**
     * Turns the immersion bar on for BaseActivity hosts; onDestroyView turns it off again with
     * false.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_garbagedetail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? BaseActivity)?.initImmersionBar(false)
    }

    private fun navigateToSpeedPage() {
        // Read before clean() runs, so the flag passed on reflects the selection at click time.
        val allChecked = cleanAppImpl.isAllChecked()
        cleanAppImpl.clean()
        // This page is popped before navigating, so the speed page replaces it instead of stacking
        // above it.
        router.back()

        val type = 0
        val title = "垃圾清理"
        val cleanValue = 0
        val cleanValueUnit = ""
        val cleanValueName = "垃圾"
        // Uses cleanSize from the last size-change or scan-finish update, formatted by
        // CleanAppImpl.formatSize.
        val cleanSucText = "已清理${CleanAppImpl.formatSize(cleanSize)}垃圾"
        val cleanSkipText = "手机很干净"

        router.navigate(
            "/module_clean/phone_add_speed",
            mapOf(
                "type" to type,
                "isAllChecked" to allChecked,
                "title" to title,
                "cleanValue" to cleanValue,
                "cleanValueUnit" to cleanValueUnit,
                "cleanValueName" to cleanValueName,
                "cleanSucText" to cleanSucText,
                "cleanSkipText" to cleanSkipText
            )
        )
    }

    private fun createCleanListView(): RecyclerView {
        // Each size change overwrites cleanSize and relabels the button; for example, deleteSize 0
        // disables it.
        cleanAppImpl.setOnCleanSizeChangeListener(object : CleanAppImpl.OnCleanSizeChangeListener {
            override fun onCleanSizeChange(deleteSize: Long) {
                cleanSize = deleteSize
                requireView().findViewById<TextView>(R.id.tv_doClean).text =
                    "立即清理${CleanAppImpl.formatSize(cleanSize)}"
                // 根据清理大小更新按钮状态
                requireView().findViewById<TextView>(R.id.tv_doClean).isEnabled = cleanSize > 0
            }
        })
        return cleanAppImpl.createListView(object : CleanAppImpl.OnScanFinishListener {
            override fun onScanFinish() {
                try {
                    // When the scan finishes, cleanSize is reset to the total garbage size,
                    // replacing any earlier selection-based value.
                    cleanSize = CleanAppImpl.getTotalGarbageSize()
                    // Returns early if the button is absent; if the view is already destroyed,
                    // requireView throws and the empty catch swallows it.
                    requireView().findViewById<TextView>(R.id.tv_doClean) ?: return
                    requireView().findViewById<TextView>(R.id.tv_doClean).text =
                        "立即清理${CleanAppImpl.formatSize(cleanSize)}"
                    // 根据清理大小更新按钮状态
                    requireView().findViewById<TextView>(R.id.tv_doClean).isEnabled = cleanSize > 0
                } catch (e: Exception) {
                }
            }
        }) as RecyclerView
    }

    /**
     * Both permissions must be granted for success to run at once. For example, storage granted
     * but phone state not opens the dialog with storageGranted true and deviceGranted false.
     */
    private fun checkPermissions(success: () -> Unit = {}, fail: () -> Unit = {}) {
        val storagePermission = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val phoneStatePermission = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)

        val hasAllPermissions = storagePermission && phoneStatePermission

        if (!hasAllPermissions) {
            showPermissionDialog(storagePermission, phoneStatePermission, success, fail, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        } else success()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // 初始化 Toolbar
        initToolbar()

        // Fail goes back, so the page never stays open without permissions.
        checkPermissions({
            showCleanButton()
        }, {
            router.back()
        })
    }

    /**
     * Runs after permission success; the list fills fl_content.
     */
    private fun showCleanButton() {
        // 将创建的视图添加到页面中
        requireView().findViewById<FrameLayout>(R.id.fl_content).addView(
            createCleanListView(), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // Sets an initial label before the scan-finish listener fires.
        cleanSize = CleanAppImpl.getTotalGarbageSize()
        requireView().findViewById<TextView>(R.id.tv_doClean).text = "立即清理${CleanAppImpl.formatSize(cleanSize)}"
        // 根据清理大小更新按钮状态
        requireView().findViewById<TextView>(R.id.tv_doClean).isEnabled = cleanSize > 0
        // Each click reports two analytics events before cleaning and navigating.
        requireView().findViewById<TextView>(R.id.tv_doClean).setOnClickListener {
            EventTracker.track("user_action", listOf("qingli_func_menu", "ql_qingli_detail_button_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_CLEAN_EN.value, "bt_c")
            // 执行清理操作
            navigateToSpeedPage()
        }
    }

    /**
     * Uses view?, so nothing happens if there is no view or no toolbar.
     */
    private fun initToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            if (isFirstEnter) {
                router.back()
            }
        }
    }

    /**
     * success, fail and the vararg permissions are only forwarded to requestPermissions when the
     * user taps open in the dialog.
     */
    private fun showPermissionDialog(storageGranted: Boolean, deviceGranted: Boolean, success : () -> Unit ={}, fail: () -> Unit = {}, vararg permissions: String) {
        try {
            // Dismissed first so the same instance is not already showing when it is queued again.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            // 根据权限状态初始化按钮状态
            permissionDialog.storageGranted = storageGranted
            permissionDialog.deviceGranted = deviceGranted
            // Location is not requested here, so its state is fixed to granted.
            permissionDialog.locationGranted = true
            // 设置用户协议回调
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl()
                    )
                )
            }
            // 设置个人信息点击回调
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                router.navigate(
                    "/module_mine/index/secrets",
                    mapOf(
                        "url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl()
                    )
                )
            }
            // 设置打开权限回调
            permissionDialog.openPermissionCallback = {
                // 处理开启权限
               requestPermissions(success, fail, *permissions)
            }
            // Queued in the "main" dialog pool instead of shown directly; nothing is queued when
            // fragmentManager is null.
            fragmentManager?.let {
                DialogPoolProvider.get("main").enqueue(DialogPool.Request(permissionDialog, "shoesAddition", it, 1))
            }
        } catch (e: Throwable) {
            // Any failure is only logged; neither callback runs, so the page stays without a list.
            Timber.tag(TAG).e(e)
        }
    }

    @SuppressLint("CheckResult")
    fun requestPermissions(success : () -> Unit, fail: () -> Unit, vararg permissions: String) {
        // requestEachCombined emits one result for all permissions together: granted only if every
        // permission is granted.
        rxPermissions.requestEachCombined(
            *permissions
        )
            .subscribe({ permission ->
                if (permission.granted) {
                    success()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    fail()
                } else {
                    // A permanent denial opens the app settings page before failing.
                    context?.let { AppLauncher.openAppSettings(it, BaseApplication.app.packageName) }
                    fail()
                }
            }, { throwable ->
                throwable.printStackTrace()
                // A stream error leaves the page.
                router.back()
            })

    }

    /**
     * The agreement and privacy callbacks only hide the dialog, so it is shown again when the user
     * returns here.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        if (permissionDialog.isAdded) {
            permissionDialog.dialog?.show()
        }
    }
}
