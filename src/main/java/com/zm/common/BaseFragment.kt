/*
 * Turns fragment lifecycle and hide/show events into one visible flag per fragment. The flag
 * changes only in setVisible, which runs the visibility hooks, pairs PageTimer start and end under
 * the page name, and passes the change down to resumed, shown BaseFragment children.
 */
package com.zm.common

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zm.common.router.RouteNavigator
import repository.PageTimer

/**
 * A screen of the app, opened by route. Its hooks: initView when its view is made, onLoaded once
 * that view is laid out, onFragmentFirstVisible the first time it shows, onFragmentVisible each
 * time it shows and onFragmentPause each time it stops showing (hidden, covered by another screen,
 * or its activity paused); onBackPressed and onKeyDown return true when they took the key.
 * The time it shows is timed under getPageName().
 */
open class BaseFragment : Fragment() {
    @JvmField
    val router: RouteNavigator = RouteNavigator

    private var firstVisible = true
    private var visible = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Posted so that onLoaded runs after the view is laid out; isAdded skips it when the
        // fragment was removed in the meantime.
        view.post { if (isAdded) onLoaded() }
    }

    override fun onResume() {
        super.onResume()
        // A child of a hidden BaseFragment stays invisible. With no BaseFragment parent the check
        // yields null, which is not false, so it passes.
        if (!isHidden && (parentFragment as? BaseFragment)?.visible != false) setVisible(true)
    }

    override fun onPause() {
        super.onPause()
        setVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A change that comes before resume waits for onResume.
        if (isResumed) setVisible(!hidden)
    }

    private fun setVisible(show: Boolean) {
        // Repeated calls do nothing: for example, hiding after onPause sends no second pause.
        if (show == visible) return
        visible = show
        if (show) {
            if (firstVisible) {
                firstVisible = false
                onFragmentFirstVisible()
            }
            PageTimer.start(getPageName())
            onFragmentVisible()
        } else {
            onFragmentPause()
            PageTimer.end(getPageName())
        }
        // Children take the parent's state, so hiding a tab also pauses the screens nested in it.
        childFragmentManager.fragments.filterIsInstance<BaseFragment>()
            .filter { it.isResumed && !it.isHidden }
            .forEach { it.setVisible(show) }
    }

    open fun initView() {}

    open fun onLoaded() {}

    open fun onFragmentFirstVisible() {}

    open fun onFragmentVisible() {}

    open fun onFragmentPause() {}

    open fun onBackPressed(): Boolean = false

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    open fun getPageName(): String = javaClass.simpleName

    fun toast(msg: String) {
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }
}
