package com.zm.clean

import android.app.Activity
import android.app.Notification
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.NotifiListenerService
import java.io.File
import java.time.Duration

/**
 * README's start: launches the launcher activity as a user would (and each activity it starts),
 * lets it run, prints the texts of the screen in front and saves it as target/screenshots/start.png.
 * Then it does what -Dsteps asks, one step after another, and shows the screen after each
 * (start-1.png, ...): "tap:TEXT" taps the view (or the link) showing TEXT, "back" presses back (or goes back from
 * another app's page), "allow" allows what the last permission prompt (or settings page) asks, "wait:SECONDS" lets the
 * app run, "home" goes to the home screen, "send:ACTION" sends a broadcast, "notify:PACKAGE:TITLE" posts another app's
 * notification (Device). -Dfiles puts files on the device's storage first: "PATH:BYTES,..." with PATH
 * under the external storage.
 * Run alone: mvn -B -q test -Dtest=StartApp [-Dfiles=...] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        System.getProperty("files", "").split(",").filter { it.isNotBlank() }.forEach {
            val (path, size) = it.split(":")
            File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(size.toInt()))
        }
        var activity = launch()
        Device.startServices()
        run(Duration.ofSeconds(2))
        show(activity, "start")
        System.getProperty("steps", "").split(";").filter { it.isNotBlank() }.forEachIndexed { i, step ->
            println("-- $step")
            when {
                step == "back" -> if (!Device.back()) activity.onBackPressed()
                step == "allow" -> if (!Device.allow()) allow(activity)
                step == "home" -> Device.home()
                step.startsWith("send:") -> Device.send(step.substringAfter(":"))
                step.startsWith("notify:") -> step.split(":").let { Device.notify(it[1], it[2]) }
                step.startsWith("wait:") -> run(Duration.ofSeconds(step.substringAfter(":").toLong()))
                step.startsWith("tap:") -> {
                    val text = step.substringAfter(":")
                    val link = roots(activity).reversed().firstNotNullOfOrNull { link(it, text) }
                    val view = roots(activity).reversed().firstNotNullOfOrNull { find(it, text) }
                    link?.invoke() ?: checkNotNull(view) { "nothing shows \"$text\"" }.performClick()
                }
                else -> error("unknown step $step")
            }
            run(Duration.ofSeconds(3))
            activity = follow(activity)
            Device.startServices()
            run(Duration.ofSeconds(2))
            show(activity, "start-${i + 1}")
        }
    }

    /** The user allows what the app's last permission prompt asks for. */
    private fun allow(activity: Activity) {
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission) { "no permission was asked for" }
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    private fun show(activity: Activity, name: String) {
        println("== " + (Device.outside?.let { "outside the app: $it" } ?: activity.javaClass.simpleName))
        val roots = roots(activity).filter { Device.outside == null || Device.isOverlay(it) }
        roots.forEach { root -> texts(root).forEach { println(it) } }
        NotifiListenerService.instance?.let { _ ->
            println("notifications kept: " + NotifiListenerService.notifications.map { "${it.packageName} ${it.notification.extras.get(Notification.EXTRA_TITLE)}" })
        }
        val dir = System.getProperty("screenshot.dir", "target/screenshots")
        roots.forEachIndexed { i, root ->
            val file = ScreenCapture.save(root, File(dir, if (i == 0) "$name.png" else "$name-window$i.png"))
            println("screenshot: ${file.absolutePath}")
        }
    }

    /** The activity's window and the windows shown over it (dialogs), bottom to top. */
    private fun roots(activity: Activity): List<View> {
        val views = Device.windows()
        val decor = activity.window.decorView
        return listOf(decor) + views.drop(views.indexOf(decor) + 1).filterIsInstance<View>().filter { it.isShown && it.width > 0 }
    }

    /** The visible view that shows [text] (as its text or description), or its clickable parent. */
    fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if ((view as? TextView)?.text?.toString() == text || view.contentDescription?.toString() == text) {
            var v: View? = view
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: view
        }
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    }

    /** Tapping the link (a clickable span) that shows [text] in a visible text, if there is one. */
    private fun link(view: View, text: String): (() -> Unit)? {
        if (view.visibility != View.VISIBLE) return null
        val spanned = (view as? TextView)?.text as? Spanned
        spanned?.getSpans(0, spanned.length, ClickableSpan::class.java)
            ?.firstOrNull { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
            ?.let { return { it.onClick(view) } }
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { link(g.getChildAt(it), text) } }
    }

    companion object {
        /** Starts the launcher activity and follows the activities it starts; returns the one in front. */
        fun launch(run: Duration = Duration.ofSeconds(10)): Activity {
            val app = RuntimeEnvironment.getApplication()
            // the backend stand-in (stubs/server) answers the app's fetches
            configs.kuePreferences(com.zm.common.Kue.getKue()).edit().putString("server_url", server.BackendServer().url).commit()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            return follow(Device.start(intent), run)
        }

        /** Builds each activity that [activity] (or the app) started, and lets it run; returns the one in front. */
        fun follow(activity: Activity, run: Duration = Duration.ofSeconds(10)): Activity {
            val app = RuntimeEnvironment.getApplication()
            var front = Device.front(activity)
            while (true) {
                // the activities started since, oldest first: the app's are built, other apps' pages come in front
                val started = generateSequence { shadowOf(front).nextStartedActivity ?: shadowOf(app).nextStartedActivity }.toList()
                if (started.isEmpty()) return front
                started.asReversed().forEach { next ->
                    when {
                        next.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> {} // the permission prompt: see allow
                        next.component?.packageName != app.packageName -> Device.leave(next.action ?: "${next.component}")
                        else -> front = Device.start(next).also { run(run) }
                    }
                }
            }
        }

        /**
         * Lets the app run for [time] of its clock, in steps that also give its background work
         * (network answers) real time to arrive, or until [done].
         */
        fun run(time: Duration, done: () -> Boolean = { false }) {
            val looper = shadowOf(Looper.getMainLooper())
            repeat((time.toMillis() / 100).toInt()) {
                if (done()) return
                Thread.sleep(10)
                looper.idleFor(Duration.ofMillis(100))
            }
        }

        /** The texts of the visible views, top to bottom (a web page by its address). */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is WebView -> listOfNotNull(view.url)
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
