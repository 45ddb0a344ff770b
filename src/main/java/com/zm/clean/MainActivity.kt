/*
 * Entry activity that starts app services and turns push payloads into a "push" extra on its
 * intent. onCreate resets some counters and initializes the device SDK only once onStop has saved
 * the agreement flag. It then starts the update check on a background thread, navigates to the
 * splash route, fetches config through MainViewModel, and starts push only when the wake flag
 * arrives. Push data moves from a data URI or a "jumpUri" extra into "push", first through
 * handleHuaweiPushIntent and then handlePushIntent; onNewIntent repeats this and posts the intent
 * on the "PUSHGO" bus.
 */
package com.zm.clean

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.zhanmeng.sdk.updatesdk.UpdateUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.clean.receiver.HomeReceiver
import com.zm.clean.repository.MainRepository
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.Kue
import configs.Constants
import configs.ServerConfig
import configs.kuePreferences
import java.net.URLDecoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import magicx.device.DeviceSdk
import magicx.device.UdiHelper
import org.json.JSONObject
import repository.AppRepository
import timber.log.Timber
import utils.CleanStatus
import utils.ROMUtil

@Route(path = "/main/mainActivity")
class MainActivity : BaseActivity() {
    private val homeReceiver = HomeReceiver()

    /**
     * Created on first use; iwxAPI exposes this same instance, and registerToWeChat registers the
     * app with it.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this@MainActivity,
            "YOUR_WECHAT_APP_ID",
            true
        )
    }

    val iwxAPI: IWXAPI
        get() = wxApi

    /**
     * Obtained from the activity that getTopActivity() returns rather than from this, so the
     * ViewModel's scope follows that activity.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(getTopActivity()).get(MainViewModel::class.java)
    }

    /**
     * Sent as a whole by reportFunctions on a background coroutine in onCreate.
     */
    private val functionNames: List<String> = listOf(
        "垃圾清理", "手机加速", "手机杀毒", "微信专清", "短视频专清", "图片专清", "网络加速",
        "卸载残留", "QQ专清", "通知栏清理", "相册瘦身", "视频瘦身", "音乐瘦身",
        "文档瘦身", "微信瘦身", "QQ瘦身", "安装包瘦身", "账号检测", "支付环境", "电池优化",
        "软件检测", "WIFI安全", "全盘杀毒"
    )

    /**
     * Only acts when ROMUtil.isEmui() is true and the intent has a data URI. For example,
     * extra=%7B%22jumpUri%22%3A%22%2Fmodule%2Fa%22%7D decodes to {"jumpUri":"/module/a"}, so the
     * intent gains push=/module/a for handlePushIntent to read.
     */
    private fun handleHuaweiPushIntent(intent: Intent?) {
        if (ROMUtil.isEmui() && intent?.data != null) {
            val data = intent.data
            Timber.tag("getHuaweiPushMessage").d("   data: $data")
            try {
                var extra = data?.getQueryParameter("extra")
                extra = extra?.let { URLDecoder.decode(it, "utf-8") }
                if (extra != null && extra.isNotEmpty()) {
                    val json = JSONObject(extra)
                    if (json.has("jumpUri")) {
                        val jumpUri = json.getString("jumpUri")
                        intent.putExtra("push", jumpUri)
                    }
                }
            } catch (e: Exception) {
                // Malformed encoding or JSON leaves the intent unchanged; the error is only
                // logged.
                e.printStackTrace()
                Timber.tag("getHuaweiPushMessage").d("exception:$e")
            }

        }
    }

    private fun registerToWeChat() {
        try {
            iwxAPI.registerApp("YOUR_WECHAT_APP_ID")
        } catch (e: Throwable) {
        }
    }

    private fun checkForUpdate() {
        try {
            // The update SDK is configured and queried off the main thread; the outer try only
            // covers creating and starting the thread.
            object : Thread() {
                override fun run() {
                    try {
                        val unActiveUrl =
                            ServerConfig.baseUrl() + "/api/outer/uncheck/app/versionControl/check"
                        val unActionActiveUrl =
                            ServerConfig.baseUrl() + "/api/outer/uncheck/app/versionControl/report"
                        val appkey = "YOUR_UPDATE_APP_KEY"
                        val version = Constants.getVersionCode().toString()
                        val udi = Constants.getUdi()
                        val userId = Constants.getUserId()
                        UpdateUtils.setup(
                            unActiveUrl,
                            unActionActiveUrl,
                            appkey,
                            version,
                            udi,
                            userId
                        ).setIcon(ContextCompat.getDrawable(this@MainActivity, R.drawable.icon_launcher))
                            .setListener(UpdateStatsListener())
                        UpdateUtils.checkUpdate(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each call resets the configuration to Configuration defaults, such as a font scale of 1,
     * before returning resources, so system-wide changes like font size do not reach this
     * activity's layouts.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    override fun finish() {
        super.finish()
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState keeps the base class from restoring saved
        // state after the activity is recreated.
        super.onCreate(null)
        // Kept in the companion so other code can read when the main activity was created.
        startTime = System.currentTimeMillis()
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeReceiver, intentFilter)
        // These four counters go back to 0 every time this activity is created.
        kuePreferences(Kue.getKue()).edit().putInt("num_net_speed", 0)
            .putInt("num_kill_virus", 0)
            .putInt("num_phone_add_speed", 0)
            .putInt("num_picture_clean", 0).apply()
        MainRepository.reportRegistrationId(JPushInterface.getRegistrationID(getAppContext()))
        // True only after an earlier onStop outside audit mode, so the device SDK is not
        // initialized on the very first launch.
        val isRemember: Boolean = kuePreferences(Kue.getKue()).getBoolean("isShowedUserAgreement", false)
        if (isRemember) {
            try {
                DeviceSdk.initialize()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppRepository.initialize()
        checkForUpdate()
        mRouter.navigate("/app/splash")
        ARouter.getInstance().inject(this)
        registerToWeChat()
        // Order matters: the data-URI handler must copy jumpUri into push before handlePushIntent
        // reads it.
        handleHuaweiPushIntent(intent)
        handlePushIntent(intent)
        viewModel.fetchConfig()
        viewModel.fetchSwitches()
        viewModel.fetchSettings()
        viewModel.bindActivity(this@MainActivity)
        // Push is started only once the wake flag arrives. A null value counts as false, and each
        // new value repeats the whole setup.
        viewModel.getWakeEnable().observe(this, Observer {
            JCoreInterface.setWakeEnable(
                this@MainActivity,
                it?:false
            )
            JPushInterface.setDebugMode(false)
            JPushInterface.init(this@MainActivity)
        })

        // Active status gives 50..79 (random 50.0 to just under 80, truncated). Otherwise the
        // memory percent is 30..49.
        Constants.setMemoryPercent(
            (if (CleanStatus.isActive()) Math.random() * 30 + 50 else Math.random() * 20 + 30).toInt()
        )

        GlobalScope.launch {
            viewModel.reportFunctions(functionNames)
        }
        // Without a UDI yet, UdiHelper.start is deferred until the listener fires; if the UDI is
        // still empty then, the user gets a network warning toast.
        if (Constants.getUdi().isEmpty()) {
            UdiHelper.addListener(object : UdiHelper.OnUdiReceiveListener {
                override fun onUDIReceive() {
                    UdiHelper.start()
                    if (Constants.getUdi().isEmpty()) {
                        toast("亲，网络连接好像有异常，请检查！")
                    }
                }
            })
        } else {
            UdiHelper.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(homeReceiver)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Saves the flag that the next onCreate checks before initializing the device SDK; in
        // audit mode it is never saved.
        if (!Constants.isAuditMode()) {
            val preferences = kuePreferences(Kue.getKue())
            val edit = preferences.edit()
            edit.putBoolean("isShowedUserAgreement", true)
            edit.apply()
        }

    }

    /**
     * Picks the push target in order of priority. An existing push extra stays; otherwise a
     * non-blank jumpUri extra is moved to push and recorded in Constants; otherwise a stored
     * launch type of "push" replays the stored push URI.
     */
    private fun handlePushIntent(intent: Intent?) {
        try {
            if (!TextUtils.isEmpty(intent?.getStringExtra("push"))) {
                intent?.getStringExtra("push")?.let { push ->
                    intent.putExtra("push", push)
                }
            } else {
                if (!TextUtils.isEmpty(intent?.getStringExtra("jumpUri"))) {
                    val jumpUri = intent?.getStringExtra("jumpUri")
                    if (jumpUri?.isNotBlank() == true) {
                        Constants.setLaunchType("push")
                        Constants.setPushUri(jumpUri)
                        intent?.putExtra("push", jumpUri)
                        intent?.removeExtra("jumpUri")
                    }
                } else {
                    when (Constants.getLaunchType()) {
                        "push" -> {
                            intent?.putExtra("push", Constants.getPushUri())
                        }
                        "none" -> {
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including after an error, so the launch type is "none" when this
            // returns.
            Constants.setLaunchType("none")
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is not stored with setIntent; it is handled and posted directly.
        if (intent?.data != null) {
            handleHuaweiPushIntent(intent)
        }
        // Only intents that carry a push extra at this point, given originally or copied from the
        // data URI, go on to be handled and broadcast.
        if (intent?.getStringExtra("push").isNullOrEmpty()) {
            return
        }
        handlePushIntent(intent)
        // Subscribers to the "PUSHGO" key receive the updated intent.
        LiveEventBus.get<Intent?>("PUSHGO").post(intent)
    }

    companion object {
        var startTime: Long = 0
    }
}
