/*
 * Resolves route paths through routes to classes and opens them on the activity from
 * BaseActivity.topActivity. Activities are started with startActivity. Fragments are added to
 * R.id.fragment_container, while a per-activity stack list mirrors their order, top last. back,
 * backTo and replace work on that list only. Debounce data and the provider cache live in one
 * State per running application. The stacks and the noHistory set are weak maps, so they release
 * finished activities and removed fragments once these are collected.
 */
package com.zm.common.router

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.ISyringe
import com.zm.clean.R
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import service.OnBottomNavigationSelected
import java.util.Collections
import java.util.WeakHashMap

/**
 * Opens the app's screens by route path in the activity in front: activities are started,
 * fragments are stacked in the activity's container, providers are made once and kept.
 */
object RouteNavigator {
    /**
     * Path to class, for each @Route of the app. ARouter's annotation processor, which would make
     * this table and the injectors, does not run in this build, so both are kept by hand.
     */
    private val routes = mapOf(
        "/main/mainActivity" to "com.zm.clean.MainActivity",
        "/main/service" to "com.zm.clean.component.MainService",
        "/app/splash" to "com.zm.clean.component.SplashFragment",
        "/app/splashAd" to "com.zm.clean.component.SplashAdFragment",
        "/app/index" to "com.zm.clean.component.MainFragment",
        "/mine/service" to "com.zm.module.mine.service.MineService",
        "/module_clean/main" to "com.zm.module.clean.CleanFragment",
        "/module_clean/garbage_detail" to "com.zm.module.clean.component.GarbageDetailFragment",
        "/module_clean/kill_virus" to "com.zm.module.clean.component.KillVirusFragment",
        "/module_clean/net_speed" to "com.zm.module.clean.component.NetSpeedFragment",
        "/module_clean/phone_add_speed" to "com.zm.module.clean.component.PhoneAddSpeedFragment",
        "/module_clean/main/ad_dialog" to "com.zm.module.clean.component.AdDialogFragment",
        "/module_clean/main/clean_succ" to "com.zm.module.clean.component.CleanSuccFragment",
        "/module_clean/main/soft_manager" to "com.zm.module.clean.component.SoftManagerFragment",
        "/module_clean/main/permission" to "com.zm.module.clean.component.PermissionFragment",
        "/module_clean/main/spicial_clean" to "com.zm.module.clean.component.SpicialCleanFragment",
        "/module_clean/main/spicial_clean/details" to "com.zm.module.clean.component.SpicialCleanDetailsFragment",
        "/module_clean/main/spicial_clean/details_file" to "com.zm.module.clean.component.SpicialCleanThridFragment",
        "/module_clean/main/special_clean/details_list" to "com.zm.module.clean.component.SpecialCleanDetailsListFragment",
        "/module_clean/slimming" to "com.zm.module.clean.component.SlimmingFragment",
        "/module_clean/slimming/video" to "com.zm.module.clean.component.VideoFragment",
        "/slimming_result/material_conversion" to "com.zm.module.clean.component.MaterialConversionFragment",
        "/module_security/main" to "com.zm.module.clean.FragmentSecurityCenter",
        "/module_security/main/account" to "com.zm.module.clean.component.FragmentAccountOrPay",
        "/module_mine/index" to "com.zm.module.mine.component.MineFragment",
        "/module_mine/index/widget" to "com.zm.module.mine.component.WidgetActivity",
        "/module_mine/index/secrets" to "com.zm.module.mine.component.SecretsFragment",
        "/module_task/page" to "com.zm.module.task.component.TaskWebFragment",
    )

    /** The least time between two openings of the same path: a second tap within it is dropped. */
    private const val INTERVAL = 500L

    /** What the router keeps for one run of the app. */
    private class State {
        var delay = INTERVAL
        var lastPath: String? = null
        var lastTime = 0L
        /**
         * Providers by path, kept for the life of the State.
         */
        val services = mutableMapOf<String, IProvider>()
    }

    private val states = WeakHashMap<Application, State>()
    /**
     * Keyed by the current application, so a new application instance starts with fresh state.
     */
    private val state get() = states.getOrPut(BaseApplication.app) { State() }
    private val stacks = WeakHashMap<FragmentActivity, MutableList<Fragment>>()
    /**
     * Fragments opened without addToBackStack, or marked by replace; the next navigate removes
     * them.
     */
    private val noHistory = Collections.newSetFromMap(WeakHashMap<Fragment, Boolean>())

    private fun target(path: String): Class<*>? {
        // A path that is not in routes, or a class that cannot be loaded, gives null and a
        // warning.
        val target = routes[path]?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (target == null) Log.w("RouteNavigator", "no route found for $path")
        return target
    }

    private fun stack(host: FragmentActivity) = stacks.getOrPut(host) { mutableListOf() }

    /** Sets the least time between this navigation and the last one to the same path; for the next navigation only. */
    fun setDelay(delay: Long) {
        state.delay = delay
    }

    /** Sets the time of the last navigation (0: none). */
    fun setLastJumpTime(time: Long) {
        state.lastTime = time
    }

    fun lastNavigateTime(): Long = state.lastTime

    /**
     * Opens the screen of [path] with [params] as its arguments. A fragment goes on top of the
     * screens of the activity in front; without [addToBackStack] it gives way when the next one
     * comes; with [hideCurrent] the screen under it is hidden.
     */
    fun navigate(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        anim: Animations = Animations.DEFAULT,
        addToBackStack: Boolean = true,
        hideCurrent: Boolean = true,
    ) {
        val now = System.currentTimeMillis()
        val state = state
        // Example: /a at t=1000 opens; /a again at t=1300 is dropped (300 < 500); /a at t=1600
        // opens. A different path is never held back.
        if (path == state.lastPath && now - state.lastTime < state.delay) return
        state.delay = INTERVAL
        // Recorded before the host and route checks, so a navigation that opens nothing still
        // starts the interval.
        state.lastPath = path
        state.lastTime = now
        val host = BaseActivity.topActivity() ?: return
        val target = target(path) ?: return
        // bundleOf throws for value types a Bundle cannot hold.
        val args = bundleOf(*params.toList().toTypedArray())
        if (Activity::class.java.isAssignableFrom(target)) {
            // Activities are started with the params as extras, and the stack is left untouched.
            host.startActivity(Intent(host, target).putExtras(args))
            return
        }
        val fragment = fragment(path, target, params) ?: return
        val stack = stack(host)
        val current = stack.lastOrNull()
        val transaction = host.supportFragmentManager.beginTransaction().setCustomAnimations(anim.enter, anim.exit)
        // A current screen without history is removed, whatever hideCurrent says.
        if (current != null && current in noHistory) {
            stack.remove(current)
            transaction.remove(current)
        } else if (current != null && hideCurrent) {
            // With hideCurrent false, the screen under stays shown beneath the new one.
            transaction.hide(current)
        }
        if (!addToBackStack) noHistory.add(fragment)
        stack.add(fragment)
        // The path as tag lets backTo find the screen. The list changes now, while the commit runs
        // later.
        transaction.add(R.id.fragment_container, fragment, path).commitAllowingStateLoss()
    }

    /** Opens the screen of [path] in place of the one in front. */
    fun replace(path: String, params: Map<String, Any?> = emptyMap()) {
        val host = BaseActivity.topActivity() ?: return
        // Marking the front screen without history makes navigate remove it. Clearing lastPath
        // keeps the debounce from dropping a replace to the same path.
        stack(host).lastOrNull()?.let { noHistory.add(it) }
        state.lastPath = null
        navigate(path, params)
    }

    /**
     * Closes the screen in front; closing the last one closes its activity, unless a screen is
     * opened in its place before the activity's next message.
     */
    fun back() {
        val host = BaseActivity.topActivity() ?: return
        val stack = stack(host)
        val top = stack.removeLastOrNull()
        val under = stack.lastOrNull()
        // Example: stack [A, B] removes B and shows A; stack [A] removes A and leaves the activity
        // to finish; an empty stack only schedules the finish.
        if (top == null || under == null) {
            top?.let { host.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            // The check runs when the message runs, so a navigate in between refills the list and
            // keeps the activity.
            Handler(Looper.getMainLooper()).post { if (stack.isEmpty()) host.finish() }
            return
        }
        host.supportFragmentManager.beginTransaction().remove(top).show(under).commitAllowingStateLoss()
    }

    /**
     * Closes the screens above the one of [path]. A path of the main tabs closes those above the
     * tabs and switches to its tab. Where neither is open, [path] is opened.
     */
    fun backTo(path: String) {
        val host = BaseActivity.topActivity() ?: return
        val stack = stack(host)
        val tabs = service("/main/service") as? OnBottomNavigationSelected
        var index = stack.indexOfLast { it.tag == path }
        // A tab path that is not in the stack falls back to the main screen that holds the tabs.
        if (index < 0 && tabs?.getTab(path) != null) index = stack.indexOfLast { it.tag == "/app/index" }
        if (index < 0) {
            // Cleared so the debounce cannot drop this navigation.
            state.lastPath = null
            navigate(path)
            return
        }
        val transaction = host.supportFragmentManager.beginTransaction()
        // Removes the screens above index, top first, from both the list and the container in one
        // transaction.
        while (stack.size > index + 1) transaction.remove(stack.removeLast())
        transaction.show(stack[index]).commitAllowingStateLoss()
        // A different tag means index points at the main screen, so the tab is switched to path.
        if (stack[index].tag != path) tabs?.switchTab(path)
    }

    /** The screen in front of the activity in front. */
    fun currentFragment(): Fragment? = BaseActivity.topActivity()?.let { stack(it).lastOrNull() }

    /** The provider of [path], made and initialised once. */
    fun service(path: String): Any? = state.services[path] ?: target(path)?.let { cls ->
        (cls.newInstance() as IProvider).also {
            it.init(BaseActivity.topActivity() ?: BaseApplication.app)
            state.services[path] = it
        }
    }

    /** Makes the provider of [path] ahead of its first use. */
    fun preload(path: String) {
        service(path)
    }

    /** A new fragment of [path] with [params] as its arguments, its fields injected; null where there is none. */
    fun fragment(path: String, target: Class<*>? = target(path), params: Map<String, Any?> = emptyMap()): Fragment? {
        // Activity and provider paths give null here.
        if (target == null || !Fragment::class.java.isAssignableFrom(target)) return null
        val fragment = target.newInstance() as Fragment
        fragment.arguments = bundleOf(*params.toList().toTypedArray())
        // Looks for a class named after the target plus $$ARouter$$Autowired, such as
        // SplashAdFragment's injector. The arguments are set first, so the injector can read them.
        // Without such a class, the fields keep their defaults.
        runCatching { Class.forName(target.name + "\$\$ARouter\$\$Autowired") }.getOrNull()?.let {
            (it.newInstance() as ISyringe).inject(fragment)
        }
        return fragment
    }

    /** Back in a screen-hosting activity: the screen in front may take it; else it closes. */
    fun onBackPressed(host: FragmentActivity) {
        // A BaseFragment that returns true keeps the screen; anything else closes the front screen
        // through back.
        if ((stack(host).lastOrNull() as? BaseFragment)?.onBackPressed() == true) return
        back()
    }

    /** A key in a screen-hosting activity: the screen in front may take it. */
    fun onKeyDown(host: FragmentActivity, keyCode: Int, event: KeyEvent?): Boolean =
        (stack(host).lastOrNull() as? BaseFragment)?.onKeyDown(keyCode, event) == true
}
