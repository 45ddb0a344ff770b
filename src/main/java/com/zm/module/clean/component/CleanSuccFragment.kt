/*
 * Shows the clean-complete screen and then walks a list of ad steps read from stored JSON, one
 * position at a time. initView fills the title and content from arguments, starts the ray spin and
 * the back-button countdown, and after a short delay calls showStrategy(adIndex). showStrategy
 * rolls against each step's rate and dispatches on category_id to a dialog route, a news route, an
 * activity started for a result, or an ad loaded in place. Every path that finishes a step
 * increments adIndex and calls showStrategy again: ad callbacks in loadAdBySsp, onActivityResult
 * for category 4, and onFragmentVisible for categories 1 and 5. adClosed, shared across all of
 * these, decides whether running past the end of the list leads to navigateBackOrExit.
 */
package com.zm.module.clean.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdData
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.AppLogger
import com.zm.module.clean.R
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.Constants
import configs.kuePreferences
import data.AdStrategyEntity
import data.Strategy
import helpers.EventTracker
import java.text.SimpleDateFormat
import java.util.Date
import utils.AppManager
import utils.ReportParams
import utils.TitleDateChecker

/*** 清理成功 ***/
@Route(path = "/module_clean/main/clean_succ")
class CleanSuccFragment : BaseFragment() {


    /**
     * Cursor into strategies for the step being shown; it is also embedded in tracked event names
     * such as click_close_ and kb_.
     */
    private var adIndex = 0
    /**
     * handleBack only walks the strategies when this is true.
     */
    private var hasStrategies = false

    /**
     * Scene type from the arguments. Types 0 and 6 get the dialog ad, a 2000 ms delay before the
     * first step, and a frame_ad that stays visible after a chained video closes.
     */
    private var type = 0
    /**
     * Category of the most recent step, set in showStrategy before the rate roll, so a step that
     * was skipped by the roll still counts here.
     */
    private var categoryId = 0
    /**
     * True once the current step was closed or skipped. At the end of the list, showStrategy
     * leaves the screen only when this is true. Failure paths reset it to false before advancing.
     */
    private var adClosed = false
    /**
     * Set in initView; onDestroy reports the elapsed milliseconds as the stay time.
     */
    private var startTime = 0L
    private var countDownTimer: CountDownTimer? = null

    private var rotateAnimator: ObjectAnimator? = null

    /**
     * Starts as an empty list and is replaced by the parsed JSON list. It is null only if the
     * parsed object has no strategy list. It is emptied again in onDestroy, so any later
     * showStrategy call returns at its end-of-list check.
     */
    private var strategies: List<Strategy>? = mutableListOf()
    private var titleStr = ""
    private var contentText = ""
    /**
     * Lets onFragmentVisible ignore its first call, which comes with the screen's own first
     * display rather than a return from a step.
     */
    private var firstResume = true
    private val gson = Gson()
    /**
     * Handler bound to the creating thread's looper. It delays the first step and defers the
     * timeout retry until after the ad callback returns.
     */
    private val handler: Handler = Handler()

    companion object {
        const val TAG = "CleanSuccFragment"
        const val INTERVAL_MS = 1000L
        // Request code for SceneSplashActivity; onActivityResult only reacts to this value.
        private var adRequestCode: Int = 123 * 100 + 5
        fun getAdRequestCode() = adRequestCode
    }

    // 使用 lazy 委托属性初始化 ViewModel，确保其只在首次访问时初始化
    private val viewModel: CleanViewModel by lazy {
        // Scoped to this fragment, so goldNumber and the strategy fetch share one CleanViewModel
        // instance.
        ViewModelProviders.of(this).get(CleanViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root view consumes touches on blank areas, so they do not fall through to
        // whatever lies beneath this fragment.
        view.setOnClickListener(EmptyClickListener())
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Back handling driven by the strategy list: with ads off it goes straight to
     * navigateBackOrExit(false), otherwise it replays the current step with isBack true, or exits
     * if the list is null or empty.
     */
    private fun handleBack() {
        if (Constants.noAd()) {
            navigateBackOrExit(false)
        } else if (hasStrategies) {
            if (!strategies.isNullOrEmpty()) {
                showStrategy(adIndex, true)
            } else {
                navigateBackOrExit(false)
            }
        }
    }

    /**
     * Needs the view to exist, which is why it runs from initView. The animator is kept so
     * onDestroy can cancel its infinite repeat.
     */
    private fun startRayRotation() {
        val rayImageView: AppCompatImageView = requireView().findViewById(R.id.background_ray)

        rotateAnimator = ObjectAnimator.ofFloat(
            rayImageView,
            "rotation",
            0f,
            360f
        ).apply {
            // One full turn every 5 seconds at constant speed, repeating until cancelled.
            duration = 5 * 1000L // 5秒
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }.also { it.start() }
    }

    private class EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // Do nothing
        }
    }

    /**
     * Banner for types 0 and 6, rendered into frame_ad alongside the strategy chain. It does not
     * touch adIndex or adClosed.
     */
    private fun loadDialogAd() {
        // initView only calls this for types 0 and 6, so type 6 always gets the second name.
        val sspName =
            if (type == 0
            ) "ql_ljql_dialog1" else "ql_sjjs_dialog1"
        // Each of the three gates returns silently and leaves frame_ad in its layout state.
        if (Constants.noAd()) {
            return
        }
        if (AdConfigManager.isAdDisabled()) {
            return
        }
        if (!AdConfigManager.hasQuota(sspName)) {
            return
        }
        val adLiveData = AdViewFactory.loadAd(sspName)
        if (adLiveData != null) {
            // Observed with the fragment as owner, so delivery stops when its lifecycle ends. Each
            // successful emission renders into frame_ad again, and a failed one changes nothing.
            adLiveData.observe(this, Observer<AdData?> { adData ->
                if (adData != null && adData.isSuccess()) {
                    // 获取广告视图
                    val adView = AdRenderer
                        .render(adData, requireView().findViewById<FrameLayout>(R.id.frame_ad))
                    // The white background is set only once an ad has actually rendered.
                    requireView().findViewById<FrameLayout>(R.id.frame_ad)
                        .setBackgroundColor(resources.getColor(R.color.white))

                    // Closing the banner or getting no fill collapses frame_ad with GONE, so it
                    // takes no layout space.
                    adView?.onClose {
                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                            View.GONE
                    }
                    adView?.onNoAd {
                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                            View.GONE
                    }
                }
            })
        } else {
            // A null LiveData means no request was made, so the empty slot is removed from the
            // layout.
            val container = requireView().findViewById<FrameLayout>(R.id.frame_ad)
            container.visibility = View.GONE // 隐藏广告区域
        }
    }

    /**
     *  按策略加载广告，videoRate 为展示后追加视频广告的概率
     **/
    private fun loadAdBySsp(sspName: String, isBack: Boolean, videoRate: Int = 0) {
        // Loads one ad step into root_layout and wires its callbacks back into showStrategy.
        // videoRate above 0 can chain a video into frame_ad after render. isBack is accepted but
        // not read here.
        AppLogger.tag(TAG).info("loadAd   sspName:$sspName")
        // Returns without advancing, so no further step is shown from this call.
        if (AdConfigManager.isAdDisabled()) {
            return
        }
        // With no quota left the step counts as failed: adClosed goes false and the chain moves to
        // the next position. The pre-increment passes the new index.
        if (!AdConfigManager.hasQuota(sspName)) {
            AppLogger.tag(TAG).info("loadAd   duv 达到 $sspName")
            adClosed = false
            showStrategy(++adIndex, false)
            return
        }
        try {
            val adLiveData = AdViewFactory.loadAd(sspName)
            // Local to this one load and shared by its callbacks. Together they decide whether
            // onClose or onTimeout is the one that advances, so a step advances once.
            var isTimeout = false
            var isShown = false
            // An object expression rather than a lambda, so this inside onChanged is the observer
            // itself and can be passed to removeObserver.
            val observer = object : Observer<AdData?> {
                override fun onChanged(ad: AdData?) {
                    if (ad != null && ad.isSuccess()) {
                        AppLogger.tag(TAG).info(
                            "loadAd   onChanged  ${ad.isSuccess()}    ${view?.findViewById<ConstraintLayout>(R.id.root_layout) != null}"
                        )
                        // The observer is registered with observeForever and has no owner, so
                        // removing it on the first success stops repeated renders. Emissions that
                        // are not successful leave it attached.
                        adLiveData?.removeObserver(this)
                        // 1. 获取广告视图
                        val rootLayout = view?.findViewById<ConstraintLayout>(R.id.root_layout)
                        // root_layout is looked up through the nullable view, so a load finishing
                        // after the view is gone yields a null adView.
                        val adView = if (rootLayout != null) AdRenderer.render(ad, rootLayout) else null
                        // A failed render advances at once. All later callback setup uses ?. and
                        // becomes a no-op in that case.
                        if (adView == null) {
                            adClosed = false
                            adIndex++
                            showStrategy(adIndex, false)
                        }

                        // 2. 设置广告回调
                        adView?.onShow {
                            isShown = true
                        }
                        // No fill after the request: treated like a failed step and the chain
                        // moves on.
                        adView?.onNoAd {
                            AppLogger.tag(TAG).info("loadAd   NoAd 达到 $sspName")
                            adClosed = false
                            adIndex++
                            showStrategy(adIndex, false)
                        }
                        // Runs after the ad renders and may chain a second, video ad into
                        // frame_ad. This only happens for category 6 steps, because categories 2
                        // and 3 pass the default videoRate of 0.
                        adView?.onRender {
                            // Math.random() * 100 truncates to 0..99, and the check passes when
                            // the value is < videoRate. For example, videoRate 30 lets 30 of the
                            // 100 values through, 0 none, and 100 or more always passes.
                            val roll = (Math.random() * 100).toInt()
                            if (roll < videoRate) {
                                // Types 0 and 6 also use frame_ad for the dialog banner, so for
                                // them the frame stays visible after the video closes. Every other
                                // type gets INVISIBLE, e.g. type 3 on close.
                                val keepVisible = type == 0 || type == 6
                                if (!Constants.noAd() && !AdConfigManager.isAdDisabled()) {
                                    // return@onRender leaves only this render callback, so the
                                    // step itself still waits for its own close or timeout.
                                    if (!AdConfigManager.hasQuota("ql_common_video")) {
                                        return@onRender
                                    }
                                    val videoLiveData = AdViewFactory.loadAd("ql_common_video")
                                    if (videoLiveData != null) {
                                        // Observed for the fragment's life, and only until the first loaded
                                        // video, as the step's own observer.
                                        videoLiveData.observe(this@CleanSuccFragment, Observer<AdData?> { videoAd ->
                                            if (videoAd != null && videoAd.isSuccess()) {
                                                // Removes every observer this fragment holds on that
                                                // LiveData, so only the first successful video
                                                // renders.
                                                videoLiveData.removeObservers(this@CleanSuccFragment)
                                                BigDataReportV2.report(BigDataReportKey.AD_VIDEO.value, "vad_cp")
                                                val videoView = AdRenderer.render(
                                                    videoAd,
                                                    requireView().findViewById<FrameLayout>(R.id.frame_ad)
                                                )
                                                // Closing the video does not touch adIndex; only the
                                                // step's own ad advances the chain.
                                                videoView?.onClose {
                                                    requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                                        if (keepVisible) View.VISIBLE else View.INVISIBLE
                                                }
                                                videoView?.onNoAd {
                                                    if (!keepVisible) {
                                                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                                            View.INVISIBLE
                                                    }
                                                }
                                            } else {
                                                // A failed video emission hides frame_ad for all
                                                // types, including 0 and 6.
                                                requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.INVISIBLE
                                            }
                                        })
                                    } else {
                                        requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.INVISIBLE
                                    }
                                }
                            }
                        }
                        // Counts as a user close. adIndex in the tracked names is the step being
                        // closed, read before the increment.
                        adView?.onClose {
                            AppLogger.tag(TAG).info("loadAd   AdClose  $sspName")
                            adClosed = true
                            EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "click_close_$adIndex", "null", "null"))
                            BigDataReportV2.report(ReportParams.reportKey(type), "cc_$adIndex")
                            // If the timeout already fired before the ad showed, onTimeout has
                            // advanced and this close must not advance again. Example: timeout
                            // first, then close: onTimeout moves from 2 to 3 and this branch is
                            // skipped.
                            if (!isTimeout && isShown) {
                                adIndex++
                                showStrategy(adIndex, false)
                            }
                        }
                        // A timeout before any impression advances the chain. The increment and
                        // showStrategy are posted so they run after the ad SDK callback returns.
                        adView?.onTimeout {
                            isTimeout = true
                            AppLogger.tag(TAG).info("loadAd   onTimeOut  $sspName")
                            if (isTimeout && !isShown) {
                                handler.post {
                                    adClosed = false
                                    adIndex++
                                    showStrategy(adIndex, false)
                                }
                            }
                        }
                    }
                }
            }
            // observeForever keeps delivering while the fragment is stopped, which is why the
            // observer removes itself on success.
            if (adLiveData != null) {
                adLiveData.observeForever(observer)
            } else {
                // No LiveData means no request was made, so the step is skipped as a failure.
                AppLogger.tag(TAG).info("loadAd   sspName == null  $sspName")
                adClosed = false
                showStrategy(++adIndex, false)
            }
        } catch (e: Exception) {
            AppLogger.tag(TAG).info("loadAd   exception  $sspName   $e")
            e.printStackTrace()
        }
    }

    /***
     * 展示策略广告
     ******/
    private fun showStrategy(position: Int, isBack: Boolean = false) {
        // A null list shows nothing. Only a call with isBack true goes on to navigateBackOrExit.
        if (strategies == null) {
            if (isBack)
                navigateBackOrExit(false)
            return
        }
        strategies?.let { list ->
            AppLogger.tag(TAG).info(" loadStrategy  size:${list.size}    position:  $position ")
            // Past the last step an empty list does nothing, and otherwise the screen exits only
            // if the last step closed. Example: size 3, position 3, adClosed true leads to
            // navigateBackOrExit(false).
            if (position >= list.size) {
                if (list.isEmpty()) return
                if (adClosed)
                    navigateBackOrExit(false)
                return
            }

            // Both branches reset the router's last jump time to 0 before this step navigates.
            if (activity is BaseActivity2) {
                router.setLastJumpTime(0L)
            } else {
                router.setLastJumpTime(0L)
            }
            // Publishes the position about to be shown through Constants.
            Constants.updateAdIndex(position)

            val strategy = list[position]
            val rate = strategy.rate // 展示率
            val videoRate = strategy.videorate
            val sceneId = strategy.position
            // Same 0..99 roll as for video. For example, rate 50 shows the step for 50 of 100
            // values. An empty position string always skips.
            val roll = (Math.random() * 100).toInt()
            // Kept so onVisible can tell whether the step left this screen with no callback
            // (categories 1, 5; 4 comes back through onActivityResult).
            categoryId = strategy.category_id
            // A step runs only when it names an ssp and the roll is below rate. Otherwise it
            // counts as skipped.
            if (sceneId.isNotEmpty() && roll < rate) {
                EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "request_success_popup_$position", "null", "null"))
                BigDataReportV2.report(ReportParams.reportKey(type), "rqp_$position")
                EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "show_adtype_${position}_${strategy.category_id}", "null", "null"))
                BigDataReportV2.report(ReportParams.reportKey(type), "sa_${position}_${strategy.category_id}")
                // Each category continues the chain differently: 1 and 5 through onFragmentVisible
                // when the screen returns, 2, 3 and 6 through loadAdBySsp callbacks, and 4 through
                // onActivityResult. Unknown ids end at navigateBackOrExit(false).
                when (strategy.category_id) {
                    1 -> {
                        if (activity is BaseActivity2) {
                            router.navigate(
                                "/module_clean/main/ad_dialog",
                                mapOf("sspName" to sceneId, "title" to titleStr, "content" to contentText)
                            )
                        } else {
                            router.navigate(
                                "/module_clean/main/ad_dialog",
                                mapOf("sspName" to sceneId, "title" to titleStr, "content" to contentText)
                            )
                        }
                    }

                    // Categories 2 and 3 share this path with videoRate 0, so the video roll never
                    // passes.
                    2 -> loadAdBySsp(sceneId, isBack)
                    3 -> loadAdBySsp(sceneId, isBack)
                    4 -> {
                        // The result is matched by adRequestCode in onActivityResult, which
                        // advances the chain whatever the resultCode.
                        val intent = Intent(context, SceneSplashActivity::class.java)
                        intent.putExtra("sspName", sceneId)
                        startActivityForResult(intent, adRequestCode)
                    }

                    5 -> {
                        if (activity is BaseActivity2) {
                            router.navigate(
                                "/module_clean/main/news",
                                mapOf(
                                    "title" to titleStr, "content" to contentText, "type" to type, "level" to position
                                )
                            )
                        } else {
                            router.navigate(
                                "/module_clean/main/news",
                                mapOf(
                                    "title" to titleStr, "content" to contentText, "type" to type, "level" to position
                                )
                            )
                        }
                    }

                    6 -> {
                        loadAdBySsp(sceneId, isBack, videoRate)
                    }

                    else -> {
                        // Unknown categories do not advance; with isBack false this only finishes
                        // all activities in the newred case.
                        navigateBackOrExit(false)
                    }
                }
            } else {
                // A skipped step sets adClosed but does not call showStrategy. The chain resumes
                // only if categoryId is 1 or 5 and the screen becomes visible again.
                EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "request_success_pop_notup_$position", "null", "null"))
                BigDataReportV2.report(ReportParams.reportKey(type), "rqpn_$position")
                adClosed = true
            }
        }
    }

    /**
     * With isBack true the screen always leaves. With false, only a BaseActivity2 host in the
     * newred position finishes everything; any other host stays on this screen.
     */
    private fun navigateBackOrExit(isBack: Boolean = false) {
        if (isBack) {
            if (activity is BaseActivity2) {
                if (Constants.getAppPosition() == "newred") {
                    AppManager.getInstance().finishAll()
                } else {
                    // Before finishing all activities, the task is moved to the back when the main
                    // screen was never created and three or fewer activities are open.
                    if (!MyApplication.isMainCreated() && MyApplication.activityCount() <= 3) {
                        BaseActivity.topActivity()?.moveTaskToBack(false)
                    }
                    AppManager.getInstance().finishAll()
                }
            } else {
                // In a host that is not a BaseActivity2, back returns through the router to the
                // clean module's main route instead of finishing activities.
                router.backTo("/module_clean/main")
            }
        } else {
            if (activity is BaseActivity2) {
                if (Constants.getAppPosition() == "newred") {
                    AppManager.getInstance().finishAll()
                }
            }
        }
    }

    /**
     * Triggers the request before observing, so the first value comes from this type's request.
     * The observer is bound to the fragment lifecycle.
     */
    private fun observeGoldNumber() {
        viewModel.requestGold(type)
        viewModel.goldNumber().observe(this) { number ->
            if (number <= 0) {
                requireView().findViewById<TextView>(R.id.tv_gold_number).visibility = View.GONE
            } else {
                val text = "获得 $number 金币"
                val spannable = SpannableString(text)
                // The span covers from index 2 to length minus 2. Example: 50 gives an 8-character
                // text, and the span [2, 6) colours the number with its two surrounding spaces.
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FCEA6D")),
                    2,
                    text.length - 2,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.tv_gold_number).text = spannable
            }
        }
    }

    /**
     * Ends a category 4 step, whatever its result code, as a close and moves to the next position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == adRequestCode) {
            adClosed = true
            EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "click_close_$adIndex", "null", "null"))
            BigDataReportV2.report(ReportParams.reportKey(type), "cc_$adIndex")
            showStrategy(++adIndex, false)
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        return inflater.inflate(com.zm.module.clean.R.layout.fragment_clean_succ, container, false)
    }

    /**
     * The timer and animator are cancelled here. strategies is emptied so late callbacks from
     * observeForever stop at showStrategy's end-of-list check.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        rotateAnimator?.cancel()
        strategies = mutableListOf()
        // Clears the scene type set in initView.
        Constants.updateSceneType(-1)
        EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "${System.currentTimeMillis() - startTime}", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.SCENE_COMPLETE_STAY_EN.value, ReportParams.stayReportKey(type),
            listOf("${System.currentTimeMillis() - startTime}")
        )
    }

    /**
     * Umeng page end and start, keyed by the class's simple name, are paired across pause and
     * resume.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(this::class.java.simpleName)
    }


    /**
     * Always returns true, so the host never handles back itself. While the countdown is visible
     * the press only shows a toast.
     */
    override fun onBackPressed(): Boolean {
        EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "key_back_$adIndex", "null", "null"))
        BigDataReportV2.report(ReportParams.reportKey(type), "kb_$adIndex")
        val countDownText = view?.findViewById<TextView>(R.id.tv_countDown)
        if (countDownText != null && countDownText.visibility == View.VISIBLE) {
            toast("请稍后")
        } else {
            navigateBackOrExit(true)
        }
        return true
    }

    override fun initView() {
        super.initView()
        startTime = System.currentTimeMillis()
        // Bundle.getInt returns 0 for a missing key; the elvis operator covers missing arguments.
        type = arguments?.getInt("type") ?: 0
        Constants.updateSceneType(type)
        titleStr = arguments?.getString("title") ?: "垃圾清理"
        contentText = arguments?.getString("contentText") ?: "手机空间很干净"
        // -1 means no item to mark as cleaned.
        val id = arguments?.getInt("id", -1) ?: -1
        requireView().findViewById<TextView>(R.id.title).text = titleStr
        requireView().findViewById<TextView>(R.id.succ_content).text = contentText
        startRayRotation()
        if (id != -1) {
            viewModel.markCleaned(id)
        }
        // With ads off the gold line keeps its layout state and no gold request is made.
        if (!Constants.noAd())
            observeGoldNumber()
        // One completion event per entry position. Any position not listed falls back to events
        // derived from type.
        when (Constants.getAppPosition()) {
            "newred" -> {
                EventTracker.track("user_action", listOf("newred", "newred_qingli_complete", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.NEW_COMER_EN.value, "ql_o")
            }

            "notify" -> {
                EventTracker.track("user_action",
                    listOf("redbag_msg", ReportParams.positionAction(Constants.getAppPosition(), type), "null", "null")
                )
                BigDataReportV2.report(ReportParams.positionReportKey(Constants.getAppPosition(), type), ReportParams.positionReportValue(Constants.getAppPosition(), type))
            }

            "widget" -> {
                EventTracker.track("user_action",
                    listOf("appwidget", ReportParams.positionAction(Constants.getAppPosition(), type), "null", "null")
                )
                BigDataReportV2.report(ReportParams.positionReportKey(Constants.getAppPosition(), type), ReportParams.positionReportValue(Constants.getAppPosition(), type))
            }

            "dialog_uninstall" -> {
                EventTracker.track("user_action", listOf("jiance_func", "jiance_uninstall_complete", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "xzq_o")
            }

            "ball" -> {
                EventTracker.track("user_action", listOf("xuanfuchuang", "ql_xuanfuchuang_jiasu_complete", "null", "null"))
                BigDataReportV2.report(ReportParams.positionReportKey(Constants.getAppPosition(), type), ReportParams.positionReportValue(Constants.getAppPosition(), type))
            }

            "dialog_garbage_check" -> {
                EventTracker.track("user_action", listOf("jiance_func", "jiance_laji_click_complete", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "ljq_o")
            }

            "dialog_install" -> {
                EventTracker.track("user_action", listOf("jiance_func", "jiance_install_complete", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.CHECK_FEATURES.value, "sd_o")
            }

            else -> {
                EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), ReportParams.completeAction(type), "null", "null"))
                BigDataReportV2.report(ReportParams.reportKey(type), ReportParams.completeReportValue(type))
            }
        }
        // The dialog banner only exists for types 0 and 6.
        if (type == 0 || type == 6)
            loadDialogAd()
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "left_button_back_$adIndex", "null", "null"))
            BigDataReportV2.report(ReportParams.reportKey(type), "lb_$adIndex")
            navigateBackOrExit(true)
        }
        // Counting from 2999 ms shows roughly 3, 2, 1: 2999/1000+1 is 3, then 1999 gives 2, then
        // 999 gives 1. Starting at 3000 could make the first tick read 4.
        countDownTimer = object : CountDownTimer(3000L - 1, INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick re-applies the visibility; the back button returns only in onFinish.
                view?.findViewById<TextView>(R.id.tv_countDown)?.isVisible = true
                view?.findViewById<ImageView>(R.id.iv_back)?.isVisible = false
                view?.findViewById<TextView>(R.id.tv_countDown)?.text =
                    ((millisUntilFinished / 1000) + 1).toInt().toString()
            }

            override fun onFinish() {
                view?.findViewById<ImageView>(R.id.iv_back)?.isVisible = true
                view?.findViewById<TextView>(R.id.tv_countDown)?.isVisible = false
            }
        }
        if (!Constants.noAd()) {
            val num: Int
            // When checkTitle returns true, today's date is saved under the title_date key and the
            // count restarts at 2. Otherwise the stored count under the title followed by 1 is
            // incremented, defaulting to 1, so the second visit also gives 2.
            val firstVisitToday = TitleDateChecker.checkTitle(titleStr)
            if (firstVisitToday) {
                val sp = kuePreferences(Kue.getKue())
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val editor = sp.edit()
                editor.putString("${titleStr}_date", sdf.format(Date()))
                editor.apply()
                num = 2
            } else {
                val sp = kuePreferences(Kue.getKue())
                // The key is the title with the character 1 appended. For the default title it
                // reads 垃圾清理1.
                num = sp.getInt("$titleStr${1}", 1) + 1
            }
            val editor = kuePreferences(Kue.getKue()).edit()
            editor.putInt("$titleStr${1}", num)
            editor.apply()
            val spFile = kuePreferences(Kue.getKue())
            // The strategy list comes from JSON already stored under the title key.
            // fetchAdStrategy is called only after this read, so this visit runs on the value
            // stored before it.
            val json = spFile.getString(titleStr, "")
            if (!json.isNullOrEmpty()) {
                try {
                    val result = gson.fromJson(json, AdStrategyEntity::class.java)
                    strategies = result.strategy
                    adClosed = false
                    // The countdown and the first step start together after 2000 ms for types 0
                    // and 6, and after 1000 ms otherwise.
                    handler.postDelayed({
                        countDownTimer?.start()
                        showStrategy(adIndex, false)
                    }, if (type == 0 || type == 6) 2000L else 1000L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // With no stored JSON, only the countdown runs and no step is shown.
                countDownTimer?.start()
            }
            EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "request", "null", "null"))
            BigDataReportV2.report(ReportParams.reportKey(type), "rq")
            viewModel.fetchAdStrategy(titleStr, num)
        } else {
            countDownTimer?.start()
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // 跳转广告没有callback，需要在onResume 的时候再次显示下一个广告
        if (!Constants.noAd()) {
            // Skips the first call; later calls mean the screen came back on top.
            if (!firstResume) {
                // Dialog and news steps have no result callback, so returning here counts as their
                // close and advances to the next position.
                if (categoryId == 1 || categoryId == 5) {
                    EventTracker.track("user_action", listOf(ReportParams.actionCategory(type), "click_close_$adIndex", "null", "null"))
                    BigDataReportV2.report(ReportParams.reportKey(type), "cc_$adIndex")
                    adClosed = true
                    showStrategy(++adIndex, false)
                }
            }
        }
        firstResume = false
    }
}
