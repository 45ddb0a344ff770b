/*
 * Builds the main screen's bottom bar from the tab list of the activity-scoped MainViewModel, and
 * keeps one child fragment per tab in R.id.tab_container, tagged with the tab's path. showTabs
 * rebuilds the bar for each list it gets. switchToTab hides every other child and shows the chosen
 * one, creating it hidden through findTabFragment when needed. Push routes from the activity's
 * intent and from the PUSHGO bus are opened through the router on top of this screen.
 */
package com.zm.clean.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.clean.R
import com.zm.clean.data.NavTabEntity
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseFragment

/** The main screen: the bottom tabs of MainViewModel.navTabs(), each showing the screen of its path. */
@Route(path = "/app/index")
class MainFragment : BaseFragment() {
    private var tabs: List<NavTabEntity> = emptyList()
    private var selected: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun initView() {
        // Scoped to the activity, so any fragment that asks with the same activity gets this
        // instance. Observing with viewLifecycleOwner drops the observer when the view goes.
        ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).navTabs()
            .observe(viewLifecycleOwner, Observer { showTabs(it) })
        // A push's route (MainActivity's "push" extra) opens once the tabs show; a later one (PUSHGO) at once.
        activity?.intent?.run { getStringExtra("push")?.takeIf { it.isNotEmpty() }?.let { removeExtra("push"); router.navigate(it) } }
        // Observed per view, so a recreated view subscribes again and the old subscription ends
        // with the old view.
        LiveEventBus.get<Intent?>("PUSHGO").observe(viewLifecycleOwner, Observer { intent ->
            intent?.getStringExtra("push")?.let { router.navigate(it) }
        })
    }

    private fun showTabs(list: List<NavTabEntity>) {
        tabs = list
        val bar = requireView().findViewById<LinearLayout>(R.id.tab_bar)
        bar.removeAllViews()
        list.forEach { tab ->
            val item = layoutInflater.inflate(R.layout.item_main_tab, bar, false) as TextView
            item.text = tab.title
            item.tag = tab.path
            item.setOnClickListener { switchToTab(tab.path) }
            bar.addView(item)
        }
        // Keeps the earlier choice when the list is delivered again, for example to a recreated
        // view; an empty list selects nothing.
        list.firstOrNull()?.let { switchToTab(selected ?: it.path) }
    }

    /** Shows the tab of [path]; its screen, or null when there is no such tab or screen. */
    fun switchToTab(path: String): Fragment? {
        if (tabs.none { it.path == path }) return null
        selected = path
        val fragment = findTabFragment(path)
        val transaction = childFragmentManager.beginTransaction()
        // Hides every other child, whether it is a tab or not, so only the chosen screen shows;
        // this happens even when no fragment was found.
        childFragmentManager.fragments.filter { it !== fragment }.forEach { transaction.hide(it) }
        fragment?.let { transaction.show(it) }
        // Runs at once, so the returned fragment is already added and shown.
        transaction.commitNowAllowingStateLoss()
        view?.findViewById<LinearLayout>(R.id.tab_bar)?.let { bar ->
            for (i in 0 until bar.childCount) bar.getChildAt(i).isSelected = bar.getChildAt(i).tag == path
        }
        return fragment
    }

    /** The screen of the tab of [path], made hidden when it has not been shown yet. */
    fun findTabFragment(path: String): Fragment? {
        if (tabs.none { it.path == path }) return null
        // Found by its tag, which also finds a fragment restored by the child fragment manager.
        childFragmentManager.findFragmentByTag(path)?.let { return it }
        val fragment = router.fragment(path) ?: return null
        childFragmentManager.beginTransaction().add(R.id.tab_container, fragment, path).hide(fragment)
            .commitNowAllowingStateLoss()
        return fragment
    }

    /** Back on the main screen leaves the app in the background. */
    override fun onBackPressed(): Boolean {
        activity?.moveTaskToBack(true)
        return true
    }
}
