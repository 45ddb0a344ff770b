/*
 * Shows installed apps, largest first, with used and free storage and optional ads, and lets the
 * user tick several apps and send each ticked one to the system uninstall prompt. Each time the
 * fragment becomes visible, initViews wires the list and buttons, and loadData scans apps on a
 * background coroutine and hands the result back through handler to allAppList and the adapter.
 * toggleSelection keeps selectedList, each entry's isChecked flag and the delete button's label in
 * step. Removals arrive through the package-removed receiver registered in onCreate and the
 * "uninstall_package_name" event, which drops the app from the selection and from the list.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import com.zm.module.clean.adapter.SoftManagerAdapter
import configs.Constants
import configs.kuePreferences
import data.AppInfoEntity
import helpers.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import receiver.UninstallReceiver
import utils.AppLauncher
import utils.AppManager
import utils.AppScanner
import utils.WidgetUpdater
import utils.file.FileUtils

@Route(path = "/module_clean/main/soft_manager")
class SoftManagerFragment : BaseFragment() {
    /**
     * Bound to the looper of the thread that builds the fragment; loadData posts through it so the
     * scan result reaches allAppList and the adapter on that thread, not on the coroutine's
     * thread.
     */
    private val handler = Handler()
    /**
     * Apps ticked for uninstall. toggleSelection adds and removes entries, and the uninstall event
     * removes them, so membership should match each entry's isChecked flag.
     */
    private val selectedList = ArrayList<AppInfoEntity>()
    private var adapter: SoftManagerAdapter? = null
    /**
     * Replaced as a whole by each loadData. Adapter click positions index straight into it, so its
     * order must match the rows shown.
     */
    private var allAppList: ArrayList<AppInfoEntity> = ArrayList()

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val uninstallReceiver = UninstallReceiver()


    /**
     * Fills frame_ad when the banner slot is turned on. A null LiveData hides the frame at once. A
     * failed load leaves the frame as it is, and closing or having no ad hides it later.
     */
    private fun showBannerAd() {
        // 检查是否需要显示广告
        if (AdConfigManager.isAdDisabled()) {
            return
        }

        if (!AdConfigManager.isAdEnabled("ql_rjgl_dialog1")) {
            return
        }

        val liveData = AdViewFactory.loadAd("ql_rjgl_dialog1")
        if (liveData != null) {
            // Observed with the fragment as lifecycle owner, so results stop arriving after the
            // fragment is destroyed.
            liveData.observe(this) { adData ->
                if (adData != null && adData.isSuccess()) {
                    // 加载成功，展示广告
                    val layout = requireView().findViewById<FrameLayout>(R.id.frame_ad)
                    val adView = AdRenderer.render(
                        adData,
                        layout
                    )

                    adView?.onClose {
                        // Uses view? rather than requireView because the ad may call back after
                        // the view is gone.
                        view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility = View.GONE
                    }

                    adView?.onNoAd {
                        view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility = View.GONE
                    }
                }
            }
        } else {
            view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility = View.GONE
        }
    }

    /**
     * 显示插页广告
     */
    private fun showInterstitialAd() {
        // 检查是否需要显示广告
        if (AdConfigManager.isAdDisabled()) {
            return
        }

        if (!AdConfigManager.isAdEnabled("ql_rjgl_chaping")) {
            return
        }

        val liveData = AdViewFactory.loadAd("ql_rjgl_chaping")
        if (liveData != null) {
            liveData.observe(this) { adData ->
                if (adData != null && adData.isSuccess()) {
                    // 加载成功，展示广告
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.root_layout)
                    AdRenderer.render(
                        adData,
                        layout
                    )
                }
            }
        }
    }

    private fun loadData() {

        // 应用
        GlobalScope.launch {
            val result = context?.let {
                AppScanner.getInstalledApps(it)
                    .sortedWith(SizeDescComparator()).filter { app: AppInfoEntity -> app.packageInfo.applicationInfo.packageName != it.packageName }

            } ?: listOf()
            handler.post {
                allAppList = ArrayList(result)
                //初始化rv数据
                adapter?.setNewData(allAppList)
            }
        }
        // 存储空间
        FileUtils.getStorageInfo()?.let { storage ->
            requireView().findViewById<TextView>(R.id.tv_used_space).text = FileUtils.formatSize(storage.total - storage.available)
            requireView().findViewById<TextView>(R.id.tv_available_space).text = FileUtils.formatSize(storage.available)
        } ?: run {
            requireView().findViewById<TextView>(R.id.tv_used_space).text = "--"
            requireView().findViewById<TextView>(R.id.tv_available_space).text = "--"
        }
    }

    private fun initViews() {
        // Back behaves like onBackPressed: inside a BaseActivity2 host it sends the task to the
        // background and finishes every tracked activity, otherwise it pops the router.
        requireView().findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            EventTracker.track("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall_return", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "gl_f")
            if (activity is BaseActivity2) {
                BaseActivity.topActivity()?.moveTaskToBack(false)
                AppManager.getInstance().finishAll()
            } else {
                router.back()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter is created only once and reused on later visible calls, so its data and
            // listeners outlive a single setup.
            if(this@SoftManagerFragment.adapter == null){
                this@SoftManagerFragment.adapter = SoftManagerAdapter()
            }
            this.adapter = this@SoftManagerFragment.adapter
            // 设置一个整体的加载动画
            this@SoftManagerFragment.adapter?.run {
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
                // The slide-in animation plays only the first time each row appears, not on every
                // rebind while scrolling.
                isAnimationFirstOnly = true
            }
            this@SoftManagerFragment.adapter?.addChildClickViewIds(R.id.app_select)
            this@SoftManagerFragment.adapter?.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.app_select -> {
                        // The position comes from the adapter and is looked up in allAppList,
                        // which relies on the two lists holding the same rows.
                        toggleSelection(position, allAppList[position])
                    }
                }
            }
            // Tapping a row anywhere except its checkbox opens that app, not selects it.
            this@SoftManagerFragment.adapter?.setOnItemClickListener { _, _, position ->
                this@SoftManagerFragment.context?.run {
                    AppLauncher.openApp(this, allAppList[position].packageInfo.applicationInfo.packageName)
                }
            }
        }


        requireView().findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            EventTracker.track("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "xz_c")
            // The tracking events fire even when nothing is selected; only the uninstall step is
            // skipped.
            if (selectedList.isEmpty()) return@setOnClickListener
            // Starts one system uninstall prompt per selected app. Entries stay selected until the
            // uninstall event reports the package as gone.
            selectedList.forEach { entity ->
                // 卸载软件
                val intent = Intent(
                    Intent.ACTION_DELETE,
                    Uri.fromParts("package", entity.packageInfo.packageName, null)
                )
                startActivity(intent)
            }
        }
    }

    /**
     * Flips an app's membership in selectedList and its isChecked flag together, redraws that one
     * row, then updates the delete button from the whole selection.
     */
    private fun toggleSelection(position: Int, appInfoEntity: AppInfoEntity) {
        if (selectedList.contains(appInfoEntity)) {
            selectedList.remove(appInfoEntity)
        } else {
            selectedList.add(appInfoEntity)
        }

        appInfoEntity.isChecked = !appInfoEntity.isChecked
        adapter?.notifyItemChanged(position)
        if (selectedList.size > 0) {
            val deleteButton = requireView().findViewById<TextView>(R.id.delete_btn)
            deleteButton.visibility = View.VISIBLE

            // Summed over every selected app, not just the toggled one. Apps of 100 MB and 50 MB
            // give a label of "卸载" plus the formatted 150 MB.
            var totalSize = 0L
            selectedList.forEach { entity ->
                totalSize += entity.size
            }
            deleteButton.text = "卸载" + FileUtils.formatSize(totalSize)

            // The selection time is stored under "time_soft_manager" before the widget refresh, so
            // WidgetUpdater can read the new value. This happens only when at least one app stays
            // selected.
            val sharedPreferences: SharedPreferences = kuePreferences(Kue.getKue())
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putLong(
                "time_soft_manager",
                System.currentTimeMillis()
            )
            editor.apply()
            context?.let { WidgetUpdater.update(it) }
        } else {
            // The last app was unticked, so the button hides and keeps its old label until the
            // next selection sets a new one.
            requireView().findViewById<TextView>(R.id.delete_btn).visibility = View.GONE
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Turns the immersion bar on for this screen; onDestroyView turns it off again.
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_soft_manager, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the onCreate registration. With a null context the call is skipped.
        context?.unregisterReceiver(uninstallReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }


    override fun onBackPressed(): Boolean {
        if (activity is BaseActivity2) {
            BaseActivity.topActivity()?.moveTaskToBack(false)
            AppManager.getInstance().finishAll()
            // Returning true tells the caller the back press was handled here.
            return true
        } else {
            return super.onBackPressed()
        }
    }


    /**
     * Runs on every visible transition, so the ads, listeners and data scan are set up again each
     * time the fragment comes into view.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // 初始化广告
        if(!Constants.noAd()){
            initAds()
        }

        initViews()
        loadData()
    }

    /** The receiver and the uninstall event are taken once, for the fragment's life (onDestroy lets them go). */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.run {
            val intentFilter = IntentFilter(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: URI, and a filter with no data scheme does not
            // match intents that carry data, so removals would go unseen without this line.
            intentFilter.addDataScheme("package")
            registerReceiver(uninstallReceiver, intentFilter)
        }

        LiveEventBus.get("uninstall_package_name", String::class.java).observe(this) {
            // Tracked for every posted package name, even one the user never selected here.
            EventTracker.track("user_action", listOf("sw_manger_menu", "ql_sw_manger_uninstall_success", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.QL_SOFT_MANAGER_EN.value, "xz_o")
            // Only selected apps are matched, so an app uninstalled some other way keeps its row
            // in the list.
            val selected = selectedList.firstOrNull { selected: AppInfoEntity -> selected.packageInfo.applicationInfo.packageName == it }
            selected?.let {
                selectedList.remove(selected)
            }
            selected?.let {
                // An app no longer in allAppList takes no row with it.
                val index = allAppList.indexOf(selected)
                if (index >= 0) {
                    allAppList.removeAt(index)
                    adapter?.notifyItemRemoved(index)
                }
                // The delete button is hidden once no other app is still selected; else it totals
                // those left.
                val deleteButton = requireView().findViewById<TextView>(R.id.delete_btn)
                if (selectedList.isEmpty()) deleteButton.visibility = View.GONE
                else deleteButton.text = "卸载" + FileUtils.formatSize(selectedList.sumOf { entity -> entity.size })
            }
        }
    }


    /**
     * 初始化所有需要的广告
     */
    private fun initAds() {
        // 显示横幅广告
        showBannerAd()

        // 显示插页广告
        showInterstitialAd()
    }

}
