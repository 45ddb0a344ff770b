package com.zm.clean

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import java.util.WeakHashMap

/**
 * The phone around the app, for README's start and the tests: the app's activities and the
 * services it starts, the pages of other apps it opens (system settings, the home screen), the
 * notification listeners it is granted, and other apps' broadcasts and notifications.
 */
object Device {
    private class State {
        val activities = LinkedHashMap<Activity, ActivityController<out Activity>>()
        val services = HashMap<String, ServiceController<out Service>>()
        var outside: String? = null
        var covered: Activity? = null
        val widgets = LinkedHashSet<Int>()

        init { // a new phone: no special access granted yet; its launcher can pin widgets
            shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
            usageAccess(AppOpsManager.MODE_DEFAULT)
            Settings.Secure.putString(app.contentResolver, LISTENERS, "")
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        }
    }

    /** The setting that lists the notification listeners granted access. */
    const val LISTENERS = "enabled_notification_listeners"
    private val states = WeakHashMap<Application, State>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = states.getOrPut(app) { State() }

    /** What is in front instead of the app: a settings page's action, "home", ...; null: the app. */
    val outside get() = state.run { outside.takeIf { activities.keys.lastOrNull() === covered } }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val state = state
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().visible()
        state.activities[controller.get()] = controller
        return controller.get()
    }

    /** The app's activity in front: finished ones are closed. */
    fun front(activity: Activity): Activity {
        var front = activity
        while (front.isFinishing) front = state.activities.run { remove(front)?.pause()?.stop()?.destroy(); keys.lastOrNull() } ?: return front
        return front
    }

    /** Another app's page (of [action]) comes in front: the app's activity pauses. */
    fun leave(action: String) {
        if (outside == null) state.activities.entries.lastOrNull()?.let { state.covered = it.key; it.value.pause() }
        state.outside = action
    }

    /** The user goes back from another app's page to the app; false when the app was in front. */
    fun back(): Boolean {
        outside ?: return false
        state.outside = null
        state.activities.values.lastOrNull()?.resume()
        return true
    }

    /** The user allows what the settings page in front is for; false when none is. */
    fun allow(): Boolean {
        when (outside) {
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> ShadowSettings.setCanDrawOverlays(true)
            Settings.ACTION_USAGE_ACCESS_SETTINGS -> usageAccess(AppOpsManager.MODE_ALLOWED)
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS -> {
                val listeners = app.packageManager.queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.packageName), 0)
                    .map { ComponentName(app, it.serviceInfo.name) }
                Settings.Secure.putString(app.contentResolver, LISTENERS, listeners.joinToString(":") { it.flattenToString() })
                listeners.forEach { (service(Intent().setComponent(it)).get() as NotificationListenerService).onListenerConnected() }
            }
            else -> return false
        }
        return true
    }

    private fun usageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    /** The user goes to the home screen: a launcher comes in front. */
    fun home() {
        val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.launcher"; name = "Home" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher)
        inFront(launcher.activityInfo.packageName)
        leave("home")
    }

    /**
     * The app's widgets on the home screen, at the screen's width: the launcher places each one the app asked it to pin,
     * and the system has its provider draw it (enabled for the provider's first one, then an update with its id).
     */
    fun widgets(): List<View> {
        val manager = AppWidgetManager.getInstance(app)
        app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), 0)
            .map { ComponentName(app, it.activityInfo.name) }.forEach { provider ->
                val ids = manager.getAppWidgetIds(provider)
                val placed = ids.filter { state.widgets.add(it) }
                if (placed.size == ids.size && ids.isNotEmpty()) app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
                if (placed.isNotEmpty()) app.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, placed.toIntArray())
                )
            }
        shadowOf(Looper.getMainLooper()).idle()
        val width = View.MeasureSpec.makeMeasureSpec(app.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        return state.widgets.mapNotNull { shadowOf(manager).getViewFor(it) }.onEach {
            it.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
    }

    /** The app [pkg] comes in front (on the usage events' clock, the real one). */
    fun inFront(pkg: String) {
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(pkg, System.currentTimeMillis(), @Suppress("DEPRECATION") UsageEvents.Event.MOVE_TO_FOREGROUND)
        Thread.sleep(2)
    }

    /** Another app sends the broadcast [action]. */
    fun send(action: String) = app.sendBroadcast(Intent(action))

    /** A notification of the app [pkg] titled [title]. */
    fun notification(pkg: String, title: String) = StatusBarNotification(
        pkg, pkg, title.hashCode(), null, 0, 0, Notification.Builder(app, "c").setContentTitle(title).build(),
        Process.myUserHandle(), null, System.currentTimeMillis()
    )

    /** The app [pkg] posts a notification: the listeners granted access hear of it. */
    fun notify(pkg: String, title: String) = state.services.values.map { it.get() }
        .filterIsInstance<NotificationListenerService>().forEach { it.onNotificationPosted(notification(pkg, title)) }

    /** Runs the services the app started: each is made once and hears of each start. */
    fun startServices() {
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.packageName == app.packageName }
            .forEachIndexed { i, intent -> service(intent).startCommand(0, i + 1) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun service(intent: Intent) = state.services.getOrPut(intent.component!!.className) {
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
    }

    /** The windows on the screen, bottom to top. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        return global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
    }

    /** [window] shows over other apps. */
    fun isOverlay(window: View) = (window.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
}
