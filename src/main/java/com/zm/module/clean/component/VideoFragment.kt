/*
 * Hosts a video screen with two tabs, "拍摄" and "下载", in a ViewPager driven by ViewPageVideoAdapter
 * and shown through a SlidingTabLayout. On every visible call it sets the toolbar's back action
 * and title, attaches the adapter (built once from childFragmentManager and titles), then binds
 * the tab strip to the same pager. The tabs therefore take their count and order from titles.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.ViewPageVideoAdapter

@Route(path = "/module_clean/slimming/video")
class VideoFragment : BaseFragment() {
    // 固定的Title
    private val titles: ArrayList<String> = arrayListOf("拍摄","下载")
    /**
     * Built once and reused, so later visible calls give the pager the same adapter instead of a
     * new set of pages.
     */
    private var adapter: ViewPageVideoAdapter? = null


    private fun initToolbar(){
        // Navigation returns through the router, not by finishing the activity.
        requireView().findViewById<Toolbar>(R.id.top_toolbar)?.setNavigationOnClickListener {
            router.back()
        }
        requireView().findViewById<TextView>(R.id.top_name_toolbar).text = "视频管理"
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_video, container, false)
    }


    override fun onFragmentVisible() {
        super.onFragmentVisible()
        initToolbar()

        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            if (this@VideoFragment.adapter == null){
                this@VideoFragment.adapter = ViewPageVideoAdapter(childFragmentManager,titles)
            }
            this.adapter = this@VideoFragment.adapter
        }

        // Bound after the adapter is attached, because the tab layout builds its tabs from the
        // pager's adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.tl_main_video).setViewPager(requireView().findViewById(R.id.viewPager))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
