/*
 * Shows the splash screen at route /app/splash and decides where the app goes next. initView runs
 * startInit, which loads device info and then prepareStartup, which starts token fetching or
 * refreshing, registers the device-sync listener and loads navigation tabs before asking for
 * runtime permissions. Once MainViewModel emits a non-null tab list, navigateAfterSplash goes to
 * the index, the splash ad or back, depending on hotStartBack and the switch flag. The agreement
 * dialog path runs the same startup from its callbacks. onDestroyView removes the observers,
 * releases the main-thread executor and ends the page timer.
 */
package com.zm.clean.component

import ad.repository.AdConfigManager

import android.Manifest
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.sdk.realization.manager.RealizationManager
import com.umeng.analytics.MobclickAgent
import com.zm.clean.R
import com.zm.clean.data.NavTabEntity
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.common.util.AppLogger
import com.zm.common.util.MainThreadExecutor

import component.PermissionDialog

import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences

import kotlin.jvm.JvmField

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import livedata.TokenLiveData

import magicx.device.DeviceSync

import repository.PageTimer

import service.IMineService

import timber.log.Timber

@Route(path = "/app/splash")
internal class SplashFragment : BaseFragment() {

    /**
     * Filled by the generated injector; true makes startInit set the splash background and makes
     * navigateAfterSplash pop back instead of replacing.
     */
    @Autowired
    @JvmField
    var hotStartBack: Boolean = false;
    /**
     * Scoped to the activity, so the device info and tabs loaded here live in the activity's
     * MainViewModel; throws if read while detached.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }
    /**
     * Posts toasts from the background token thread back to the main thread; released in
     * onDestroyView.
     */
    private val executor: MainThreadExecutor by lazy {
        MainThreadExecutor()
    }

    private var permissionDialog: PermissionDialog =PermissionDialog.newInstance();

    //请求权限
    private fun requestPermissions() {
        // Does nothing when detached; the result goes to the activity's permission callback, not
        // this fragment.
        activity?.let {
            ActivityCompat.requestPermissions(
                it, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                5
            )
        }
    }

    /* *
     * 准备启动
     */
    private fun prepareStartup() {
        // Navigation work starts before the permission prompt, so leaving the splash does not wait
        // for the user's answer.
        jumpFragment()
        requestPermissions()
    }

    private fun startInit() {
        // Only the hot-start path sets the splash drawable on root_view.
        if (hotStartBack) {
            requireView().findViewById<ConstraintLayout>(R.id.root_view)
                .setBackgroundResource(R.drawable.splash)
        }
        viewModel.initDeviceInfo()
        // An empty device id only shows a toast; startup continues anyway.
        if (Constants.deviceId().isEmpty()) {
            toast("初始化设备信息失败，请稍后再试！")
        }
        prepareStartup()

    }

    private fun jumpFragment() {
        RouteNavigator.preload("/mine/service")
        AdConfigManager.geiBaseInfoPutQid("ql_kaiping")
        // Without a token, one is fetched on a pool thread because requestToken blocks; otherwise
        // the existing token is refreshed through TokenLiveData.
        if (Constants.token.isEmpty()) {
            // AsyncTask.THREAD_POOL_EXECUTOR在子线程中异步执行阻塞方法
            (AsyncTask.THREAD_POOL_EXECUTOR).execute {
                val provider =
                    RouteNavigator.service("/mine/service") as IMineService
                if (!provider.requestToken()) {
                    // Toasts must run on the main thread, so a failed request is posted back
                    // through executor.
                    executor.execute {
                        toast("亲，网络连接好像有异常，请检查！")
                    }
                }
            }
        } else {
            // check token
            TokenLiveData.observe(this, Observer<Boolean> { t ->
                if (t != true) {
                    toast("亲，网络连接好像有异常，请检查！")
                }
            })
            // The observer is registered before refresh, so a false or null result from this
            // refresh shows the network toast.
            TokenLiveData.refresh()
        }

        // The listener is a stateless object, so it keeps no reference to this fragment.
        DeviceSync.setListener(JumpFragmentCallback)
        viewModel.loadNavTabs()
        // Navigation runs on each non-null emission of the tab list; null emissions are ignored,
        // so an empty list still navigates.
        viewModel.navTabs().observe(this, Observer<List<NavTabEntity>> { tabs ->
            if (tabs != null) {
                // 数据拉取成功后，根据开关状态跳转
                navigateAfterSplash()
            }
        })
    }

    private fun navigateAfterSplash() {

        // Hot start pops this splash; with the switch off it also opens /app/splashAd with
        // isHotStartBack=true, outside the back stack.
        if (hotStartBack){
            AppLogger.tag("HotStartTag").debug("HUAWEI_SWITCH_STATE ");
            if (Constants.isHuaweiSwitchOn()){
                router.back();
            }
            else {
                router.back();
                router.navigate("/app/splashAd",mapOf(Pair("isHotStartBack",true)), addToBackStack = false);
                AppLogger.tag("HotStartTag").debug("isnot HUAWEI_SWITCH_STATE");
            }
        }else{

                // Cold start replaces this splash with the index page when the switch is on,
                // otherwise with the splash ad page.
                if (Constants.isHuaweiSwitchOn()) {
                    router.replace("/app/index")
                } else {
                    router.replace("/app/splashAd")
                }

        }
    }

    private fun showUserAgreementDialog() {
        // Any failure while setting up or showing the dialog is logged and swallowed.
        try {
            // A dialog already added is dismissed first so show() below does not add it twice.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            // With the switch off, the agreement counts as shown once the dialog opens; with it
            // on, only the agree callback records it.
            if (!Constants.isHuaweiSwitchOn()) {
                kuePreferences(Kue.getKue())
                    .edit()
                    .putBoolean("isShowedUserAgreement", true)
                    .apply()
            }
            with(permissionDialog) {
                agreed=true;
                // Both link callbacks hide the dialog and open /module_mine/index/secrets,
                // choosing the audit URL when the switch is on.
                userAgreementCallback = {
                    //跳转到用户协议
                    permissionDialog.dialog?.hide()
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            Pair(
                                "url",
                                if (Constants.isHuaweiSwitchOn()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl()
                            )
                        )
                    )
                }
                privacyPolicyCallback = {
                    //跳转到隐私政策
                    permissionDialog.dialog?.hide()
                    router.navigate(
                        "/module_mine/index/secrets",
                        mapOf(
                            Pair(
                                "url",
                                if (Constants.isHuaweiSwitchOn()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl()
                            )
                        )
                    )
                }

                // Agreeing records the flag, then runs the same steps as prepareStartup.
                openPermissionCallback = {
                    kuePreferences(Kue.getKue())
                        .edit()
                        .putBoolean("isShowedUserAgreement", true)
                        .apply()
                    //同意了协议后，执行一些初始化操作
                    jumpFragment()
                    requestPermissions()
                }

                // Closing continues startup only with the switch off; with it on, the splash stays
                // and no navigation starts.
                closeCallback = {
                    if (!Constants.isHuaweiSwitchOn()) {
                        jumpFragment()
                        requestPermissions()
                    }
                }
            }
            // Shown only while a FragmentManager is available.
            fragmentManager?.let {
                permissionDialog.show(it, "agreement")
            }
        } catch (e: Throwable) {
            Timber.tag("SplashFragment").e(e);
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing observers stops navigation or toasts from firing after the view is gone.
        viewModel.statusData().removeObservers(this)
        viewModel.navTabs().removeObservers(this)
        executor.release()
        // Ends the timer started in initView.
        PageTimer.end("startup_home_page")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment")
    }

    override fun initView() {
        super.initView()
        startInit()
        PageTimer.start("startup_home_page")
    }

    override fun onLoaded() {
        super.onLoaded()
    }
    private object JumpFragmentCallback : DeviceSync.Listener {
        override fun onSync(success: Boolean, map: Map<String, String>) {
            val qid = map["qid"]
            // A sync without a qid changes nothing; a new qid is passed to RealizationManager and
            // the ad config reloads in a coroutine.
            if (qid.isNullOrEmpty()) {
                val reason = map["reason"]
            } else {
                AppLogger.tag("qidChange").info("DeviceRepository  syncDevice  qid 更新 qid=$qid")
                RealizationManager.reSetQid(qid)
                GlobalScope.launch {
                    AdConfigManager.reload()
                }
            }
        }
    }
}
