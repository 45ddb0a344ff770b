/*
 * Shows a phone-slimming screen with a header giving the free-space percentage, per-category file
 * counts, and a list of files from a slim scan that the user can select and hand to a cleaning
 * page for deletion. Whenever the fragment becomes visible while its parent is the router's
 * current fragment, it asks the system to rescan storage, checks three permissions, refreshes the
 * category counts and, once, loads the file list. Both scans run in GlobalScope coroutines and
 * hand their results to handler, which drops them if the view is already gone. hasLoadedFiles
 * stops the list from loading again, and selectedFiles is rebuilt from the adapter's select flags
 * by updateDeleteButton and then read by deleteSelectedFiles.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import com.zm.module.clean.R
import com.zm.module.clean.adapter.SlimmingItemAdapter
import com.zm.module.clean.utils.SPUtils
import com.zm.module.clean.viewmodel.CleanViewModel
import component.CommonDialog
import component.PermissionDialog
import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences
import data.AllFileEntity
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.file.FileCategory
import utils.file.FileCategoryHelper
import utils.file.FileUtils

/**
 * @Description: 手机瘦身
 */
@Route(path = "/module_clean/slimming")
class SlimmingFragment : TabFragment() {
    /**
     * Created on first access and scoped to this fragment.
     */
    private val viewModel: CleanViewModel by lazy {
        ViewModelProviders.of(this).get(CleanViewModel::class.java)
    }
    /**
     * Created on first use and bound to this fragment, with the library's logging turned off, and
     * shared by the permission check, the permission request and the list load.
     */
    private val rxPermission: RxPermissions by lazy {
        RxPermissions(this).apply {
            setLogging(false)
        }
    }
    /**
     * Set to true just before a list load in onResume or onFragmentVisible, and reset to false by
     * initBottomFileList when write storage is denied, so the next resume or visible event tries
     * again; an empty scan result leaves it true, so that result is not reloaded.
     */
    private var hasLoadedFiles = false
    
    /**
     * Built lazily from the fragment's context at the first scan, so the fragment must be attached
     * by then.
     */
    private val fileCategoryHelper: FileCategoryHelper by lazy {
        FileCategoryHelper(context)
    }
    /**
     * Shared by initBottomFileList and initTypeView to bring scan results back from their
     * coroutines.
     */
    private val handler: Handler = Handler()

    /**
     * Null until initView runs; an adapter assigned earlier is kept, and while it is null the load
     * checks in onResume and onFragmentVisible evaluate to false.
     */
    var itemAdapter: SlimmingItemAdapter? = null

    // 选中的文件列表
    private val selectedFiles = mutableListOf<AllFileEntity>()
    
    // Tip文案列表
    private val tipTexts = listOf(
        "去清理下无用的文件~",
        "每日瘦身，让手机就像新机~",
        "可以去软件清理清理下~",
        "定期瘦身，扩大手机空间~"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_slimming, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Loads only when the flag is clear and the adapter exists with no rows; the flag is set
        // first so a second event in the meantime does not start a second scan.
        if (!hasLoadedFiles && (itemAdapter?.data?.isEmpty() == true)) {
            hasLoadedFiles = true
            initBottomFileList()
        }
    }

    /**
     * The adapter must be set up before bindClickListeners, which registers listeners on
     * itemAdapter through safe calls and would silently skip them if it were still null.
     */
    override fun initView() {
        super.initView()
        // 初始化RecyclerView
        view?.findViewById<RecyclerView>(R.id.max_file_recyclerView)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            if (itemAdapter == null) {
                itemAdapter = SlimmingItemAdapter()
            }
            recyclerView.adapter = itemAdapter
        }

        // The key checked here is the same one written below, so the stored date is what marks the
        // dialog as shown for today.
        if (SPUtils.isNewDay("slim_dialog_show")) {
            context?.let {
                CommonDialog(it).apply {
                    setIconRes(R.drawable.icon_slimming_dialog_ic)
                    setTitleText("每日瘦身")
                    setContentText("根据研究表明，我们的手机几乎每天都会产生大量垃圾、文件。请定期清理，让手机空间保持充足。")
                    setCommonButtonText("知道了")
                    show()
                }
            }
            // 记录本次弹窗日期
            val editor = kuePreferences(Kue.getKue()).edit()
            // The date is written even when context was null and no dialog appeared, and it is
            // formatted like 2024-03-05 in the default locale.
            editor.putString(
                "slim_dialog_show",
                SimpleDateFormat("yyyy-MM-dd").format(Date())
            )
            editor.apply()
        }

        // 绑定点击事件
        bindClickListeners()
        
        showAdIfNeeded()
    }

    /**
     * Does nothing unless audit mode is off and the placement is enabled; if loadAd returns null
     * the ad frame is hidden, and otherwise each emitted value clears the frame and renders into
     * it.
     */
    private fun showAdIfNeeded() {
        if (!Constants.isAuditMode() && AdConfigManager.isAdEnabled("ql_sjss_dialog1")) {
            val liveData = AdViewFactory.loadAd("ql_sjss_dialog1")
            if (liveData != null) {
                // The fragment is the lifecycle owner, so emissions arrive only while it is
                // active.
                liveData.observe(this) { data ->
                    requireView().findViewById<FrameLayout>(R.id.fl_ad).apply {
                        visibility = View.VISIBLE
                        removeAllViews()
                        AdRenderer.render(data, this)
                    }
                }
            } else {
                requireView().findViewById<FrameLayout>(R.id.fl_ad).apply {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // 列表item中的选择按钮可点击
        itemAdapter?.addChildClickViewIds(R.id.tv_select)
        
        // A tap on the row flips its select flag, redraws that row, and then recomputes the
        // selection and the delete button.
        itemAdapter?.setOnItemClickListener { adapter, view, position ->
            // 点击item触发选中/取消选中
            val item = adapter.data[position] as AllFileEntity
            item.select = !item.select
            adapter.notifyItemChanged(position)
            updateDeleteButton()
        }
        
        // A tap on the R.id.tv_select view deletes that single entry right away instead of
        // changing its selection.
        itemAdapter?.setOnItemChildClickListener { adapter, view, position ->
            // 只有点击tv_select按钮时才删除单个文件
            if (view.id == R.id.tv_select) {
                val item = adapter.data[position] as AllFileEntity
                deleteSingleFile(item, position, adapter)
            }
        }
        
        // 删除按钮点击
        requireView().findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            // The button is visible only while at least one row is selected, as set by
            // updateDeleteButton.
            deleteSelectedFiles()
        }
        
        // 背景头部点击
        requireView().findViewById<ImageView>(R.id.slimming_top_bg).setOnClickListener {
            // Opens the cleaning page in clean mode without any file paths.
            router.navigate("/slimming_result/material_conversion", mapOf("isCleanModel" to true))
        }
        
        // 分类点击事件 - 跳转到文件浏览
        requireView().findViewById<LinearLayout>(R.id.album_layout).setOnClickListener {
            // All seven category rows open the same route with no arguments, so the category
            // tapped is not passed on.
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.video_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.music_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.doc_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.wechat_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.qq_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
        requireView().findViewById<LinearLayout>(R.id.install_package_layout).setOnClickListener {
            router.navigate("/file_browser", emptyMap())
        }
    }

    /**
     * 判断是否需要请求权限
     */
    private fun checkPermissions() {
        // The dialog appears only if at least one of the three permissions is missing, and it is
        // told which ones are already granted.
        val isWriteStorageGranted = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val isPhoneStateGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)
        val isLocationGranted = rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!(isWriteStorageGranted && isPhoneStateGranted && isLocationGranted)) {
            showUserAgreementDialog(isWriteStorageGranted, isPhoneStateGranted, isLocationGranted)
        }
    }

    /**
     * 请求权限
     */
    @SuppressLint("CheckResult")
    fun requestPermissions() {
        // requestEach emits one result per permission, so this callback runs once for each result;
        // whenever write storage is granted at that point, a list load starts without touching
        // hasLoadedFiles.
        rxPermission.requestEach(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe({
            // 重新加载文件列表
            if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initBottomFileList()
            }
        }, { throwable ->
            // 权限请求失败
        })
    }

    /**
     * 显示权限弹框
     */
    private fun showUserAgreementDialog(write: Boolean, phoneState: Boolean, location: Boolean) {
        // Any exception while setting up or queueing the dialog is caught and logged instead of
        // being thrown.
        kotlin.runCatching {
            // The single shared instance is dismissed if it is already added, so it can be queued
            // again with fresh flags.
            if (permissionDialog.isAdded) {
                permissionDialog.dismissAllowingStateLoss()
            }
            // These flags tell the dialog which permissions are already granted.
            permissionDialog.storageGranted = write
            permissionDialog.deviceGranted = phoneState
            permissionDialog.locationGranted = location
            // Both agreement links hide the dialog and open the same page, with the URL chosen by
            // audit mode.
            permissionDialog.userAgreementCallback = {
                permissionDialog.dialog?.hide()
                router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditUserAgreementUrl() else ConfigUrls.userAgreementUrl()))
            }
            permissionDialog.privacyPolicyCallback = {
                permissionDialog.dialog?.hide()
                router.navigate("/module_mine/index/secrets", mapOf("url" to if (Constants.isAuditMode()) ConfigUrls.auditPrivacyPolicyUrl() else ConfigUrls.privacyPolicyUrl()))
            }
            // The dialog's grant button runs the permission request.
            permissionDialog.openPermissionCallback = { requestPermissions() }
            // Without a fragment manager nothing is queued; otherwise the dialog goes into the
            // "main" pool, and DialogPool decides when it is shown.
            fragmentManager?.run {
                DialogPoolProvider.get("main").enqueue(DialogPool.Request(permissionDialog, "shoesAddition", this, 1))
            }
        }.onFailure { Timber.tag("CleanFragment").e(it) }
    }

    /**
     * 权限弹框，用于获取手机权限
     */
    private var permissionDialog: PermissionDialog = PermissionDialog.newInstance()

    /**
     * 加载底部大文件列表
     */
    private fun initBottomFileList() {
        // Only write storage is checked here; without it the empty view replaces the list,
        // progress and tip, and the flag is cleared.
        val hasPermission = rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 如果没有权限，显示无权限状态
        if (!hasPermission) {
            hasLoadedFiles = false
            requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.max_file_recyclerView)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_progress_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.big_file_content).visibility = View.GONE
            return
        }
        
        // 有权限时，直接扫描文件
        try {
            // The scan is not tied to the fragment's lifecycle, so its callback may fire after the
            // user has left.
            GlobalScope.launch {
                fileCategoryHelper.querySlimFiles(object : FileCategoryHelper.SlimFileCallBack {
                    override fun onLoadCompleted(files: List<AllFileEntity>) {
                        // The scan reports back from a background coroutine, so UI updates are
                        // posted through handler. handler was created with the looper of the
                        // thread that built the fragment. The view is gone when the user left
                        // before the scan ended, and then nothing is shown.
                        handler.post {
                            view ?: return@post
                            // An empty result shows the same views as the no-permission case, but
                            // hasLoadedFiles stays true.
                            if (files.isNullOrEmpty()) {
                                // 如果没有大文件，显示空视图
                                requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.max_file_recyclerView)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_progress_view).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.big_file_content).visibility = View.GONE
                            } else {
                                // 如果有大文件，显示列表
                                requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.GONE
                                // The scanned list replaces the adapter's data in full, and any
                                // earlier selection flags on old rows are gone with it.
                                requireView().findViewById<RecyclerView>(R.id.max_file_recyclerView)?.visibility = View.VISIBLE
                                // 将扫描到的文件显示出来
                                itemAdapter?.setNewInstance(files.toMutableList())
                                // 动态更新底端提示文案 - 随机显示一个
                                val randomTip = tipTexts.random()
                                // A new tip is picked on each successful load.
                                requireView().findViewById<TextView>(R.id.big_file_content).apply {
                                    visibility = View.VISIBLE
                                    text = randomTip
                                }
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
     * 显示存储空间使用情况及各分类文件信息
     */
    private fun initTypeView() {
        // percent is the used share, computed with integer division; for example, total 100 and
        // available 85 give (15 × 100) / 100 = 15, so the text shows 85% and the first background
        // branch is taken.
        val storageInfo = FileUtils.getStorageInfo()
        var percent:Long = 0
        // 使用 StorageUtils 获取存储使用率
        storageInfo?.let {
            percent = ((it.total - it.available) * 100) / it.total
            // 显示可用空间百分比
            requireView().findViewById<TextView>(R.id.space_percent_num).text = "${100 - percent}%"
            
            // 根据磁盘使用情况切换顶部背景
            when {
                // Thresholds are on used space: under 20, from 20 to 39, and 40 or more.
                percent < 20 -> {
                    requireView().findViewById<ImageView>(R.id.slimming_top_bg).setImageResource(R.drawable.bg_main_top3)
                }
                percent < 40 -> {
                    requireView().findViewById<ImageView>(R.id.slimming_top_bg).setImageResource(R.drawable.bg_main_top)
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.slimming_top_bg).setImageResource(R.drawable.bg_main_top2)
                }
            }
        } ?: run {
            // Without storage info the text reads 0% and the header image keeps its current
            // picture.
            requireView().findViewById<TextView>(R.id.space_percent_num).text = "0%"
        }

        try {
            // Category counts are loaded on every visible event, unlike the file list, which loads
            // only once.
            GlobalScope.launch {
                fileCategoryHelper.queryCategoryFiles(object : FileCategoryHelper.FileMapCallBack {
                    // A null map leaves every count text as it was.
                    override fun onLoadCompleted(categoryMap: MutableMap<Int, FileCategory>?) {
                        handler.post {
                            // The view is gone when the user left before the query ended.
                            view ?: return@post
                            categoryMap?.let { map ->
                                val apkCount = map[FileCategoryHelper.CATEGORY_APK]?.count ?: 0
                                val wechatCount = map[FileCategoryHelper.CATEGORY_WECHAT]?.count ?: 0
                                val imageCount = map[FileCategoryHelper.CATEGORY_IMAGE]?.count ?: 0
                                val videoCount = map[FileCategoryHelper.CATEGORY_VIDEO]?.count ?: 0
                                val audioCount = map[FileCategoryHelper.CATEGORY_AUDIO]?.count ?: 0
                                val docCount = map[FileCategoryHelper.CATEGORY_DOC]?.count ?: 0
                                val qqCount = map[FileCategoryHelper.CATEGORY_QQ]?.count ?: 0

                                // 显示各分类数量
                                requireView().findViewById<TextView>(R.id.album_count).text = "${imageCount}张"
                                requireView().findViewById<TextView>(R.id.video_count).text = "${videoCount}个"
                                requireView().findViewById<TextView>(R.id.music_count).text = "${audioCount}个"
                                requireView().findViewById<TextView>(R.id.doc_count).text = "${docCount}个"
                                requireView().findViewById<TextView>(R.id.wechat_count).text = "${wechatCount}个"
                                requireView().findViewById<TextView>(R.id.qq_count).text = "${qqCount}个"
                                // The apk count goes to the install-package row.
                                requireView().findViewById<TextView>(R.id.install_package_count).text = "${apkCount}个"

                            }
                        }
                    }
                })
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fixed page name returned to TabFragment.
     */
    override fun getPageName(): String = "ss_page"

    /**
     * The order is a media rescan broadcast, the permission check, the category counts, and then
     * the one-time list load.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        
        // Everything below is skipped unless the router's current fragment is this fragment's
        // parent.
        if (router.currentFragment() == parentFragment) {
            // 通知系统扫描外部存储
            context?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())))
            
            // 检查权限
            checkPermissions()
            // 更新分类数据
            initTypeView()
            
            // 如果还没加载过文件，则加载
            if (!hasLoadedFiles && (itemAdapter?.data?.isEmpty() == true)) {
                // Same guard as in onResume, so whichever of the two runs first is the one that
                // loads.
                hasLoadedFiles = true
                initBottomFileList()
            }
        }
    }

    /**
     * 删除单个文件
     */
    private fun deleteSingleFile(item: AllFileEntity, position: Int, adapter: BaseQuickAdapter<*, *>) {
        // 跳转到清理中页面，传递要删除的文件路径
        // A null path is sent as an empty string.
        val path = item.path ?: ""
        // The cleaning page gets the single path under deleteFilePath, and the row is removed from
        // the list right away without waiting for the deletion.
        router.navigate(
            "/slimming_result/material_conversion",
            mapOf("isCleanModel" to true, "deleteFilePath" to path)
        )
        // The removed row may have been selected, so the selection total is recomputed next.
        adapter.removeAt(position)
        updateDeleteButton()
    }
    
    /**
     * 更新删除按钮状态
     */
    private fun updateDeleteButton() {
        // The selection is rebuilt from scratch from the adapter's select flags; for example, two
        // selected files of 1 MB and 3 MB give a total of 4 MB in the button text.
        selectedFiles.clear()
        var totalSize: Long = 0
        
        itemAdapter?.data?.forEach { allFile ->
            if (allFile.select) {
                totalSize += allFile.size
                selectedFiles.add(allFile)
            }
        }
        
        // 显示/隐藏删除按钮
        requireView().findViewById<TextView>(R.id.delete_btn).apply {
            // The text is updated even when the button is hidden.
            visibility = if (selectedFiles.size > 0) View.VISIBLE else View.GONE
            text = "删除${FileUtils.formatSize(totalSize)}"
        }
    }

    /**
     * 删除选中的文件
     */
    private fun deleteSelectedFiles() {
        // Guards against a tap when nothing is selected.
        if (selectedFiles.isEmpty()) {
            return
        }
        
        // 跳转到清理中页面，传递要删除的文件路径列表
        // Paths go as an array under "deleteFilePaths". A single delete uses the separate key
        // "deleteFilePath".
        val filePaths = selectedFiles.map { it.path }
        // Unlike the single delete, null paths are passed into the array as they are.
        router.navigate(
            "/slimming_result/material_conversion",
            mapOf("isCleanModel" to true, "deleteFilePaths" to filePaths.toTypedArray())
        )
        // Each selected entry is removed from the adapter by object, and the recomputation that
        // follows then finds no selected rows and hides the button.
        selectedFiles.toList().forEach { itemAdapter?.remove(it) }
        updateDeleteButton()
    }
}
