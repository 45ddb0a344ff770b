/*
 * Runs a timed, simulated security scan for one of three checks (account, payment environment or
 * software) picked by the "index" argument, then hands off to the shared result page. initView
 * reads the arguments, setupViews sets the title, Lottie asset and blinking status text, and
 * initRecyclerView creates the adapter and passes the chosen list to updateList. updateList may
 * skip the scan and go straight to the result page. Otherwise a view-lifecycle coroutine steps a
 * "scanning" mark down the rows, writes a per-check timestamp to preferences and then calls
 * navigateToCleanSucc.
 */
package com.zm.module.clean.component

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.AccountOrPayAdapter
import com.zm.module.clean.data.SecurityAccountOrPay
import com.zm.module.clean.viewmodel.CleanViewModel

import configs.kuePreferences

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import utils.CleanStatus
import utils.WidgetUpdater

/**
 * 支付环境/账号检测/软件检测
 */
@Route(path = "/module_security/main/account")
class FragmentAccountOrPay : BaseFragment() {
    /**
     * ARG_INDEX is the argument key that selects the page; the three TYPE values are the only ones
     * with their own title, asset and list.
     */
    companion object {
        const val ARG_INDEX = "index"
        const val TYPE_ACCOUNT = 0
        const val TYPE_PAY = 1
        const val TYPE_SOFTWARE = 2
    }

    private val viewModel: CleanViewModel by viewModels()

    private var pageIndex = 0
    /**
     * Read from the "id" argument and passed unchanged to the result page; it stays -1 when the
     * argument is absent.
     */
    private var cleanId =0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // 加载 fragment_account.xml 布局文件
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * 初始化回收视图
     */
    private fun initRecyclerView() {

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter must exist before updateList runs, because updateList fills it and attaches
        // it to the list.
        accountOrPayAdapter = AccountOrPayAdapter()

        // 根据当前页面索引更新相应列表
        when (pageIndex) {
            TYPE_ACCOUNT -> updateList(accountList,TYPE_ACCOUNT)
            TYPE_PAY -> updateList(payList, TYPE_PAY)
            TYPE_SOFTWARE -> updateList(softwareList, TYPE_SOFTWARE)
            else -> updateList(accountList, TYPE_ACCOUNT)
        }
    }

    override fun initView() {
        super.initView()
        // 获取扫描项目类型
        arguments?.let {
            // With no arguments at all, pageIndex keeps its initial value 0, which is
            // TYPE_ACCOUNT.
            pageIndex = it.getInt(ARG_INDEX, TYPE_ACCOUNT)
        }

        cleanId= arguments?.getInt("id", -1) ?: -1
        // 初始化标题和布局
        setupViews()

        // 初始化回收视图
        initRecyclerView()
    }


    /**
     * Assigned only in initRecyclerView, so reading it before initView has run throws.
     */
    private lateinit var accountOrPayAdapter: AccountOrPayAdapter

    /**
     * Only the first entry in each list is built with explicit extra values (false, 1); the third
     * value matches the state the scan loop gives the row it marks next.
     */
    private val accountList = listOf(
        SecurityAccountOrPay("支付环境", false, 1),
        SecurityAccountOrPay("微信账号"),
        SecurityAccountOrPay("账号防盗"),
        SecurityAccountOrPay("扫二维码"),
        SecurityAccountOrPay("绑定银行卡"),
        SecurityAccountOrPay("零钱包"),
        SecurityAccountOrPay("隐私保护"),
        SecurityAccountOrPay("网络环境")
    )

    private val payList = listOf(
        SecurityAccountOrPay("支付环境", false, 1),
        SecurityAccountOrPay("微信账号"),
        SecurityAccountOrPay("账号绑定"),
        SecurityAccountOrPay("绑定银行卡"),
        SecurityAccountOrPay("隐私信息")
    )

    private val softwareList = listOf(
        SecurityAccountOrPay("盗窃用户信息软件", false, 1),
        SecurityAccountOrPay("恶意广告软件"),
        SecurityAccountOrPay("盗版软件"),
        SecurityAccountOrPay("勒索、色情、赌博软件"),
        SecurityAccountOrPay("其他风险软件")
    )


    /**
     * 绑定标题并初始化布局
     */
    fun setupViews() {

        requireView().findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener {
            router.back()
        }

        // 根据当前页面设置标题文本
        when (pageIndex) {
            TYPE_ACCOUNT -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc)
                    .text = "账号检测中..."

                requireView().findViewById<TextView>(R.id.top_name_toolbar).text ="账号检测"

                // 加载动画文件
                requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                    .setAnimation("security_center_account.zip")

                // 开始闪烁动画
                startBlinkAnimation(requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc))
            }
            TYPE_PAY -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc).text =
                    "支付环境检测中..."


                // 加载动画文件
                requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                    .setAnimation("security_center_pay.zip")

                requireView().findViewById<TextView>(R.id.top_name_toolbar).text ="支付环境"

                // 开始闪烁动画
                startBlinkAnimation(requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc))
            }

            TYPE_SOFTWARE -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc).text =
                    "软件检测中..."


                // 加载动画文件
                requireView().findViewById<LottieAnimationView>(R.id.lottie_account_or_pay)
                    .setAnimation("security_center_soft.zip")
                requireView().findViewById<TextView>(R.id.top_name_toolbar).text ="软件检测"
                // 开始闪烁动画
                startBlinkAnimation(requireView().findViewById<AppCompatTextView>(R.id.tv_detect_desc))
            }
            else -> {
                // An unknown index sets only this title, with no status text, animation asset or
                // blink.
                requireView().findViewById<TextView>(R.id.top_name_toolbar).text ="账号检测00"

            }
        }

    }

    /**
     * 开始文本视图的透明度闪烁动画
     */
    private fun startBlinkAnimation(textView: androidx.appcompat.widget.AppCompatTextView) {
        // Alpha moves linearly from 1 to 0.1 over one second. With three repeats in REVERSE mode
        // there are four passes (fade, return, fade, return), so the text blinks for about four
        // seconds and ends fully opaque.
        ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.1f)
            .setDuration(1000)
            .apply {
                this.interpolator = LinearInterpolator()  // 设置插值器
                repeatCount = 3  // 动画重复次数
                repeatMode = ValueAnimator.REVERSE  // 动画的播放模式（逆向播放）
                start()  // 开始动画
            }
    }

    /**
     * 更新列表数据
     */
    private fun updateList(mList: List<SecurityAccountOrPay>,type: Int) {
        // Total scan time in seconds, split evenly across the rows. The account and unknown
        // branches lower it to 4; the pay and software branches keep 6.
        var scanTime = 6


        var cleanType = 25
        var cleanTitle="账号检测"
        var cleanDesc ="账号检测"

        when (type) {
            TYPE_ACCOUNT -> {
                cleanType = 25
                cleanTitle="账号检测"
                cleanDesc ="账号检测安全"

                // When CleanStatus reports that no account check is needed, the scan is skipped
                // and the result page opens at once.
                if (!CleanStatus.hasAccountSafeCheck()){
                    navigateToCleanSucc(cleanType,cleanTitle,cleanDesc)
                    return
                }

                scanTime = 4
            }

            TYPE_PAY -> {
                cleanType = 26
                cleanTitle="支付环境"
                cleanDesc ="支付环境检测安全"
                // The widget is asked to update before the check, so it does even when the
                // scan is skipped.
                context?.let { WidgetUpdater.update(it) }
                if (!CleanStatus.hasPayRisk()){
                    navigateToCleanSucc(cleanType,cleanTitle,cleanDesc)
                    return
                }
            }

            // The software check has no early exit, so its scan always runs.
            TYPE_SOFTWARE -> {
                cleanType = 28
                cleanTitle="软件检测"
                cleanDesc ="未发现恶意软件"
            }

            else -> {
                scanTime = 4
            }
        }

        accountOrPayAdapter.addData(mList)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay)
        recyclerView.adapter = accountOrPayAdapter

        // Per-row step in milliseconds. For example, account gives 4000 / 8 = 500 ms and pay gives
        // 6000 / 5 = 1200 ms. The loop and the final step wait size times in all, so the whole
        // scan lasts about scanTime seconds.
        val duration = (scanTime * 1000L) / mList.size
        val end = mList.size - 1

        // 启动协程进行异步更新
        viewLifecycleOwner.lifecycleScope.launch {
            delay(duration)
            // Each step marks row i as finished (state 0, icon shown) and row i + 1 as in progress
            // (state 1). Refreshing both rows with one range change and scrolling keeps the active
            // row visible.
            for (i in 0 until end) {
                // If the fragment is detached, activity is null and this step is skipped silently,
                // while the delay still runs.
                activity?.runOnUiThread {
                    accountOrPayAdapter.data.get(i).setScanState(0)
                    accountOrPayAdapter.data.get(i + 1).setScanState(1)

                    accountOrPayAdapter.data.get(i).setIconShow(true)
                    accountOrPayAdapter.notifyItemRangeChanged(i, 2)
                    requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay)
                        .scrollToPosition(i + 1)
                }
                delay(duration)
            }
            activity?.runOnUiThread {
                // The last row never becomes row i in the loop, so it is finished here.
                accountOrPayAdapter.data.get(end).setScanState(0)
                accountOrPayAdapter.data.get(end).setIconShow(true)
                accountOrPayAdapter.notifyItemChanged(end)

                // 在循环结束后执行 UI 变化代码
                // 根据检测类型更新SharedPreferences中的不同标记时间
                when (type) {
                    TYPE_PAY -> kuePreferences(Kue.getKue()).edit {
                        putLong("time_safe_pay_environment", System.currentTimeMillis())
                    }
                    TYPE_SOFTWARE -> kuePreferences(Kue.getKue()).edit {
                        putLong("time_safe_soft_check", System.currentTimeMillis())
                    }
                    else -> kuePreferences(Kue.getKue()).edit {
                        putLong("time_safe_account_check", System.currentTimeMillis())
                    }
                }

                // Navigation happens only after the timestamp is saved, in this same UI-thread
                // block.
                navigateToCleanSucc(cleanType,cleanTitle,cleanDesc)
            }
        }

    }

    /**
     * Both branches pop this page and then open the result route with type, title, description
     * text and cleanId. The title parameter is sent under the key "title".
     */
    private fun navigateToCleanSucc(cleanType:Int,cleanAppName:String,cleanDesc:String){
        if (activity is BaseActivity2){
            router.back()
            router.navigate(
                "/module_clean/main/clean_succ",mapOf(
                    "type" to cleanType, "title" to cleanAppName, "contentText" to cleanDesc,"id" to cleanId
                )
            )
        }else{
            router.back()
            router.navigate(
                "/module_clean/main/clean_succ",mapOf(

                    "type" to cleanType, "title" to cleanAppName, "contentText" to cleanDesc,"id" to cleanId

                )
            )
        }

    }


}
