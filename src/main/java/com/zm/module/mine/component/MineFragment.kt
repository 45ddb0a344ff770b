/*
 * Builds the "mine" tab screen: it inflates fragment_mine, wires the menu list, balance labels and
 * avatar to router destinations, and keeps the user header and coin labels in step with several
 * shared LiveData sources. Setup runs through initView, which asks the view model for user info,
 * registers observers, fills minelist with the default menu and only then binds the views, so the
 * adapter gets the filled list. The user-refresh paths here, from user, token and visibility
 * changes, end in updateUserUi, which reads user info on the IO dispatcher and writes the avatar,
 * login button and name on the main thread. Outside audit mode a banner ad is also loaded into
 * frame_ad.
 */
package com.zm.module.mine.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import ad.repository.AdData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.analytics.MobclickAgent
import com.zm.common.component.TabFragment
import com.zm.common.router.RouteNavigator
import com.zm.common.util.ScreenUtils
import com.zm.module.mine.R
import com.zm.module.mine.adapter.MinelistAdapter
import com.zm.module.mine.helper.createDefaultMenu
import com.zm.module.mine.model.MinelistEntity
import com.zm.module.mine.viewmodel.UserInfoViewModel
import component.XYScrollView
import configs.ConfigUrls
import configs.Constants
import configs.loadDrawable
import configs.loadImage
import data.CoinInfo
import data.UserInfoEntity
import helpers.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.CoinInfoLiveData
import livedata.RefreshCoinLiveData
import livedata.TokenLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import repository.PageTimer
import utils.RefreshUserUtils
import utils.UserUtils

@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {
    /**
     * Created on first use in initView, where requestUserInfo is called before any observer is
     * registered.
     */
    private val userInfoModel by lazy { UserInfoViewModel() }
    /**
     * Replaced, not filled, by loadMinelist; initViews hands this reference to MinelistAdapter, so
     * loadMinelist must run first or the adapter would hold the empty initial list.
     */
    var minelist = arrayListOf<MinelistEntity>()

    /**
     * Avatar size in pixels, converted from 45 dp, and passed to every loadImage call for the head
     * image.
     */
    private val iconSize=ScreenUtils.dpToPx(45f)

    private fun createAd() {

        // Recorded before the ad-enabled check, so the jump time is set even when this ad slot is
        // switched off.
        RouteNavigator.setLastJumpTime(System.currentTimeMillis())

        if (!AdConfigManager.isAdEnabled("ql_mine_dialog1")) {
            return
        }
        val data = AdViewFactory.loadAd("ql_mine_dialog1")
        // Observed with the fragment as lifecycle owner; a null result from loadAd means nothing
        // is observed and the frame stays as laid out.
        data?.observe(this, object : Observer<AdData?> {
            override fun onChanged(adData: AdData?) {
                adData?.let {
                    if (it.isSuccess()) {
                        // Only a successful result is rendered into frame_ad; a failed or null
                        // result leaves the frame untouched.
                        val adView = AdRenderer.render(
                            it, requireView().findViewById<FrameLayout?>(
                                R.id.frame_ad
                            )!!
                        )

                        // The show event is tracked once for each successful emission, after
                        // rendering.
                        EventTracker.track(
                            "user_action", listOf(
                                "null",
                                "wd_banner_show",
                                "null",
                                "null"
                            )
                        )

                        // Completion and close both hide the whole frame; view is read when the
                        // callback fires, so nothing happens if the fragment's view is gone by
                        // then.
                        adView?.onComplete {
                            view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility =
                                View.GONE
                        }

                        adView?.onClose {
                            view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility =
                                View.GONE
                        }
                    }
                }
            }
        })
    }


    private fun loadMinelist() {
        minelist = createDefaultMenu()
    }

    private fun observeData() {
        WxBindStateLiveData.observe(this, object : Observer<UserInfoEntity?> {
            override fun onChanged(entity: UserInfoEntity?) {
                // Bind-state changes are applied only while the fragment is resumed; emissions
                // arriving in any other state are ignored by this check.
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    // Only errorCode 0 loads the new avatar; any other code leaves the current one
                    // in place.
                    if (entity!!.errorCode == 0) {
                        requireView().findViewById<ImageView>(R.id.image_head_image)!!.let {
                            it.loadImage(entity.head_img,null,null,iconSize)
                        }

                        // Forces a redraw of the avatar after the new image is requested.
                        requireView().findViewById<ImageView>(R.id.image_head_image)!!.invalidate()
                    }
                }
            }
        })

        CoinInfoLiveData.observe(this, object : Observer<CoinInfo?> {
            override fun onChanged(coinInfo: CoinInfo?) {
                coinInfo?.let {
                    // coin goes to txt_current_coin and coin_rmb to txt_current_money, both as
                    // plain toString text; a null value leaves both labels as they are.
                    requireView().findViewById<TextView>(R.id.txt_current_coin)!!
                        .text = it.coin.toString()
                    requireView().findViewById<TextView>(R.id.txt_current_money)!!
                        .text = it.coin_rmb.toString()
                }
            }
        })

        // Uses the shared CoinRefreshObserver instance, so each refresh signal reloads
        // CoinInfoLiveData, whose observer above then rewrites the labels.
        RefreshCoinLiveData.addObserver(this, CoinRefreshObserver.instance)

        // Any user change, whatever its value, re-reads user info and redraws the header.
        UserLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                updateUserUi()
            }
        })

        // A token change reloads both the coin data and the user header.
        TokenLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                CoinInfoLiveData.refresh()
                updateUserUi()
            }
        })

        // Run once during setup so the screen is filled without waiting for a first emission.
        CoinInfoLiveData.refresh()
        updateUserUi()
    }

    private fun initViews() {
        // Keeps the list out of nested scrolling with its parent.
        requireView().findViewById<RecyclerView>(R.id.recycler_mine)!!.setNestedScrollingEnabled(false)

        // The same audit check also decides whether createAd runs at the end of this method.
        if (!(Constants.isAuditMode())) {
            requireView().findViewById<ConstraintLayout>(R.id.bar_view)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.bar_view)!!.visibility = View.GONE
        }
        // The adapter receives the current minelist and the fragment's router; initView fills
        // minelist before this call.
        requireView().findViewById<RecyclerView>(R.id.recycler_mine)!!.adapter = MinelistAdapter(minelist,router)
        requireView().findViewById<RecyclerView>(R.id.recycler_mine)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<TextView>(R.id.btn_login)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_mine/index/login")
            }
        })

        // The coin and coin-detail labels open the same task page with coinUrl; only the coin
        // label also tracks a click event.
        requireView().findViewById<TextView>(R.id.txt_current_coin)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_task/page", mapOf("url" to ConfigUrls.coinUrl()))
                EventTracker.track(
                    "user_action", listOf(
                        "null",
                        "wd_current_coins_click",
                        "null",
                        "null"
                    )
                )
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_coin_detail)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_task/page", mapOf("url" to ConfigUrls.coinUrl()))
            }
        })
        // Three money labels open the task page with moneyUrl; only txt_current_money also tracks
        // a click event.
        requireView().findViewById<TextView>(R.id.txt_current_money)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_task/page", mapOf("url" to ConfigUrls.moneyUrl()))
                EventTracker.track(
                    "user_action", listOf(
                        "null",
                        "wd_money_click",
                        "null",
                        "null"
                    )
                )
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_money_detail)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_task/page", mapOf("url" to ConfigUrls.moneyUrl()))
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_money_tip)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.navigate("/module_task/page", mapOf("url" to ConfigUrls.moneyUrl()))
            }
        })
        // Constants.isGuest is read at click time: guests go to login, everyone else to mycenter.
        requireView().findViewById<ImageView>(R.id.image_head_image)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ((Constants.isGuest())) {
                    router.navigate("/module_mine/index/login")
                } else {
                    router.navigate("/module_mine/index/mycenter")
                }
            }
        })

        requireView().findViewById<XYScrollView>(R.id.sv_xy)!!.setOnClickXYListenr(
            ScrollClickListener()
        )
        if (!(Constants.isAuditMode())) {
            createAd()
        }
    }

    private fun updateUserUi() {
        // Launched on the main dispatcher so the view writes below run on the UI thread, while
        // loadUserInfo runs on the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            val entity = withContext(Dispatchers.IO) { loadUserInfo() }

            // Null info changes nothing; the activity check skips updates when the host is missing
            // or finishing, and each lookup goes through view?. so a destroyed view is skipped
            // too.
            entity?.let {
                if (activity != null && !activity!!.isFinishing) {
                    // A non-empty head_img wins; otherwise Constants.getGender() picks the
                    // placeholder: 1 loads img_head_man, and any other value, for example 0, loads
                    // img_head_woman.
                    if (!it.head_img.isNullOrEmpty()) {
                        view?.findViewById<ImageView>(R.id.image_head_image)?.let { image ->
                            image.loadImage(it.head_img,null,null,iconSize)
                        }
                    } else {
                        if ((Constants.getGender()) == 1) {
                            view?.findViewById<ImageView>(R.id.image_head_image)?.let {
                                it.loadDrawable(R.drawable.img_head_man)
                            }
                        } else {
                            view?.findViewById<ImageView>(R.id.image_head_image)?.let {
                                it.loadDrawable(R.drawable.img_head_woman)
                            }
                        }
                    }

                    // member 1 hides the login button; any other value, for example 0, shows it.
                    if (it.member == 1) {
                        view?.findViewById<TextView>(R.id.btn_login)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<TextView>(R.id.btn_login)?.visibility =
                            View.VISIBLE
                    }

                    // 无用户名时显示默认游客名
                    view?.findViewById<TextView>(R.id.txt_username)?.text =
                        if (it.user_name.isNullOrEmpty()) "游客1523698524" else it.user_name
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Page-end analytics and the wd_page timer pair with the starts in onResume, so each
        // resume-to-pause span is measured once.
        MobclickAgent.onPageEnd(MineFragment::class.java.simpleName)

        PageTimer.end("wd_page")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(MineFragment::class.java.simpleName)

        PageTimer.start("wd_page")
    }

    /**
     * Same key as the PageTimer calls in onResume and onPause.
     */
    override fun getPageName(): String {
        return "wd_page"
    }

    override fun initView() {
        super.initView()
        // Order matters: observeData calls updateUserUi and refreshes coins immediately, and
        // loadMinelist must precede initViews so the adapter sees the default menu.
        userInfoModel.requestUserInfo()
        observeData()

        loadMinelist()

        initViews()
    }

    /**
     * The Boolean value is ignored: any emission, whether true, false or null, triggers a coin
     * reload.
     */
    class CoinRefreshObserver<T> : Observer<Boolean?> {
        override fun onChanged(t: Boolean?) {
            CoinInfoLiveData.refresh()
        }

        companion object {
          /**
           * One instance shared by every MineFragment and passed to
           * RefreshCoinLiveData.addObserver.
           */
          val instance = CoinRefreshObserver<Any>()
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Runs only when shouldRefreshUser returns true and a context is attached; the first
        // lambda passed to getUserTokenInfo is empty.
        if (UserUtils.shouldRefreshUser()) {
            context?.let {
                RefreshUserUtils.getUserTokenInfo(it, {}) {
                    // 刷新金币数据和用户信息
                    CoinInfoLiveData.refresh()
                    updateUserUi()
                }
            }
        }
    }

}
