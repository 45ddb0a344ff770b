/*
 * Runs the whole app under Robolectric as a scripted session. start seeds storage and installed
 * apps from system properties and launches through launch. It then applies each step of -Dsteps.
 * After every step it runs the looper, builds newly started activities with follow, and prints and
 * saves the front screen with show. Between steps it keeps the current activity and the intents
 * sent to other apps, which the uninstall step consumes. The companion's launch, follow, install,
 * uninstall, run and texts are reused by other tests.
 */
package com.zm.clean

import android.app.Activity
import android.app.Notification
import android.app.usage.StorageStats
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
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
import org.robolectric.shadows.ShadowStatFs
import service.NotifiListenerService
import java.io.File
import java.time.Duration

/**
 * README's start: launches the launcher activity as a user would (and each activity it starts),
 * lets it run, prints the texts of the screen in front and saves it as target/screenshots/start.png.
 * Then it does what -Dsteps asks, one step after another, and shows the screen after each
 * (start-1.png, ...): "tap:TEXT" taps the view (or the link) showing TEXT, "back" presses back, "allow" allows
 * what the last permission prompt asks, "wait:SECONDS" lets the app run, "push:ROUTE" opens the app from a
 * notification (or the widget) of ROUTE, "uninstall" confirms the system's uninstall prompts the app opened;
 * "back" also goes back from another app's page, "allow" allows what a settings page is for, "home" goes to the home
 * screen (with the app's widgets it pinned; "tap:TEXT" taps a tile), "send:ACTION" sends a broadcast,
 * "notify:PACKAGE:TITLE" posts another app's notification (Device).
 * -Dfiles puts files on the device's storage first: "PATH:BYTES,..." with PATH under the external storage;
 * -Dapps installs other apps: "PACKAGE:BYTES,...". Other apps' screens the app opens are printed as "-> ACTION DATA".
 * -DjumpUri=ROUTE starts the app from a notification of ROUTE instead of its launcher icon.
 * Run alone: mvn -B -q test -Dtest=StartApp [-Dfiles=...] [-Dapps=...] [-DjumpUri=...] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Each entry is PATH:BYTES, and the file gets that many zero bytes. An entry without a
        // colon fails the destructuring, and a non-number size fails toInt.
        System.getProperty("files", "").split(",").filter { it.isNotBlank() }.forEach {
            val (path, size) = it.split(":")
            File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(size.toInt()))
        }
        // Same format; the size becomes the app's code bytes in its storage stats.
        System.getProperty("apps", "").split(",").filter { it.isNotBlank() }.forEach {
            val (pkg, size) = it.split(":")
            install(pkg, size.toLong())
        }
        val outside = mutableListOf<Intent>()
        // With no jumpUri property the value is null and launch uses the launcher intent.
        var activity = launch(jumpUri = System.getProperty("jumpUri"))
        // Device.startServices runs here and again after every step, so services asked for during
        // a step are handled before the screen is shown.
        Device.startServices()
        run(Duration.ofSeconds(2))
        show(activity, "start")
        // Steps are split on semicolons and blank ones are skipped; i counts from zero, so the
        // first step's screenshot is start-1.
        System.getProperty("steps", "").split(";").filter { it.isNotBlank() }.forEachIndexed { i, step ->
            println("-- $step")
            when {
                // Device gets back and allow first, for pages outside the app; the activity
                // handles them only when Device returns false.
                step == "back" -> if (!Device.back()) activity.onBackPressed()
                step == "allow" -> if (!Device.allow()) allow(activity)
                step == "home" -> Device.home()
                step.startsWith("send:") -> Device.send(step.substringAfter(":"))
                // it[1] is the package and it[2] the title; fewer than three parts throws.
                step.startsWith("notify:") -> step.split(":").let { Device.notify(it[1], it[2]) }
                step.startsWith("wait:") -> run(Duration.ofSeconds(step.substringAfter(":").toLong()))
                // The current activity becomes the OutEnterActivity built for that route.
                step.startsWith("push:") -> activity = Device.start(Intent(activity, OutEnterActivity::class.java).putExtra("push", step.substringAfter(":")))
                // filter makes a new list, so removing from outside inside forEach does not
                // disturb the iteration. Each delete intent is consumed once, its package taken
                // from the data's scheme-specific part, and Device.back runs once afterwards even
                // when none was kept.
                step == "uninstall" -> outside.filter { it.action == Intent.ACTION_DELETE }.forEach {
                    outside.remove(it)
                    uninstall(it.data!!.schemeSpecificPart)
                }.also { Device.back() }
                step.startsWith("tap:") -> {
                    val text = step.substringAfter(":")
                    // Windows are searched top first, so a dialog's text wins over the same text
                    // beneath it; a matching link is tapped in preference to a matching view.
                    val link = roots(activity).reversed().firstNotNullOfOrNull { link(it, text) }
                    val view = roots(activity).reversed().firstNotNullOfOrNull { find(it, text) }
                    // With neither a link nor a view, checkNotNull fails the run and names the
                    // text.
                    link?.invoke() ?: checkNotNull(view) { "nothing shows \"$text\"" }.performClick()
                }
                // "icon:TEXT" taps the icon (a check box, a toggle) next to the text TEXT
                step.startsWith("icon:") -> checkNotNull(roots(activity).reversed().firstNotNullOfOrNull { icon(it, step.substringAfter(":")) }) {
                    "no icon next to \"${step.substringAfter(":")}\""
                }.performClick()
                else -> error("unknown step $step")
            }
            // Three seconds for the step's effects; follow then builds whatever the step started
            // and returns the new front activity.
            run(Duration.ofSeconds(3))
            activity = follow(activity, outside = outside)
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
        val widgets = if (Device.outside == "home") Device.widgets() else emptyList()
        // Outside the app only overlays, and on the home screen the widgets, are shown; inside it
        // every root is.
        val roots = roots(activity).filter { Device.outside == null || Device.isOverlay(it) || it in widgets }
        roots.forEach { root -> texts(root).forEach { println(it) } }
        // Notifications are printed only while the listener service has an instance.
        NotifiListenerService.instance?.let { _ ->
            println("notifications kept: " + NotifiListenerService.notifications.map { "${it.packageName} ${it.notification.extras.get(Notification.EXTRA_TITLE)}" })
        }
        val dir = System.getProperty("screenshot.dir", "target/screenshots")
        roots.forEachIndexed { i, root ->
            val file = ScreenCapture.save(root, File(dir, if (i == 0) "$name.png" else "$name-window$i.png"))
            println("screenshot: ${file.absolutePath}")
        }
    }

    /** The activity's window and the windows shown over it (dialogs), bottom to top; on the home screen, the app's widgets. */
    private fun roots(activity: Activity): List<View> {
        // Windows stacked below the decor are dropped, leaving the decor and those above it. If
        // the decor is absent, indexOf gives -1 and nothing is dropped.
        val views = Device.windows()
        val decor = activity.window.decorView
        return listOf(decor) + views.drop(views.indexOf(decor) + 1).filterIsInstance<View>().filter { it.isShown && it.width > 0 } +
            (if (Device.outside == "home") Device.widgets() else emptyList())
    }

    /** The visible view that shows [text] (as its text or description), or its clickable parent. */
    fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if ((view as? TextView)?.text?.toString() == text || view.contentDescription?.toString() == text) {
            var v: View? = view
            // Climbs to the nearest clickable ancestor so performClick reaches the row's listener;
            // with none, the matching view itself is returned.
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: view
        }
        // Depth-first, first child first, so the earliest match in layout order wins.
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    }

    /** The visible views under [view], itself first. */
    private fun views(view: View): Sequence<View> = if (view.visibility != View.VISIBLE) emptySequence()
    else sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** The icon (a tappable view showing no text) nearest to the text [text], in the smallest group around it that has one. */
    private fun icon(root: View, text: String): View? {
        // The label must equal the whole text, not just contain it.
        val shown = views(root).firstOrNull { (it as? TextView)?.text?.toString() == text } ?: return null
        fun center(v: View) = IntArray(2).also { v.getLocationOnScreen(it); it[0] += v.width / 2; it[1] += v.height / 2 }
        val (x, y) = center(shown).let { it[0] to it[1] }
        // The walk goes up from the label's parent, and the first ancestor whose subtree holds a
        // clickable, textless leaf decides. Within it the nearest centre wins by squared distance,
        // in Long to avoid Int overflow. Example: label centre (100,50), icons at (140,50) and
        // (100,200) give 1600 and 22500, so the first is chosen.
        return generateSequence(shown.parent as? View) { it.parent as? View }.firstNotNullOfOrNull { group ->
            views(group).filter { it.isClickable && it !is ViewGroup && (it as? TextView)?.text.isNullOrEmpty() }
                .minByOrNull { center(it).let { c -> (c[0] - x).toLong() * (c[0] - x) + (c[1] - y).toLong() * (c[1] - y) } }
        }
    }

    /** Tapping the link (a clickable span) that shows [text] in a visible text, if there is one. */
    private fun link(view: View, text: String): (() -> Unit)? {
        if (view.visibility != View.VISIBLE) return null
        val spanned = (view as? TextView)?.text as? Spanned
        // The span must cover exactly the text; a span over a longer or shorter range does not
        // match.
        spanned?.getSpans(0, spanned.length, ClickableSpan::class.java)
            ?.firstOrNull { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
            ?.let { return { it.onClick(view) } }
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { link(g.getChildAt(it), text) } }
    }

    companion object {
        /**
         * Starts the launcher activity (or, with [jumpUri], MainActivity as a notification of that route does),
         * with [backend] answering, and follows the activities it starts; returns the one in front.
         */
        fun launch(run: Duration = Duration.ofSeconds(10), backend: server.BackendServer = server.BackendServer(), jumpUri: String? = null): Activity {
            val app = RuntimeEnvironment.getApplication()
            // the backend stand-in (stubs/server) answers the app's fetches
            configs.kuePreferences(com.zm.common.Kue.getKue()).edit().putString("server_url", backend.url).commit()
            // the device's storage: 64 GB, 24 GB of it free
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 shl 20, 6 shl 20, 6 shl 20)
            // With jumpUri, MainActivity is started directly with that extra; otherwise the
            // package's launcher intent is used, and !! throws if there is none.
            val intent = jumpUri?.let { Intent(app, MainActivity::class.java).putExtra("jumpUri", it) }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The parameter run is a Duration, so run(run) calls the companion's run; follow
            // receives the same time for each activity it builds.
            return follow(Device.start(intent).also { run(run) }, run)
        }

        /**
         * Builds each activity that [activity] (or the app) started, and lets it run; returns the one in front.
         * What it started for other apps is printed and kept in [outside].
         */
        fun follow(activity: Activity, run: Duration = Duration.ofSeconds(10), outside: MutableList<Intent> = mutableListOf()): Activity {
            val app = RuntimeEnvironment.getApplication()
            var front = Device.front(activity)
            while (true) {
                // the activities started since, oldest first: the app's are built, other apps' pages come in front
                val started = generateSequence { shadowOf(front).nextStartedActivity ?: shadowOf(app).nextStartedActivity }.toList()
                if (started.isEmpty()) return front
                // Newest first: each app activity built replaces front, and the outer loop repeats
                // until a round starts nothing.
                started.asReversed().forEach { next ->
                    when {
                        next.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> {} // the permission prompt: see allow
                        // An implicit intent has a null component, so it also counts as another
                        // app's page.
                        next.component?.packageName != app.packageName -> {
                            outside.add(next.also { println("-> ${it.action} ${it.dataString ?: it.component?.flattenToShortString() ?: it.`package`}") })
                            // Device.leave gets the action, or the component's text when the
                            // intent has no action.
                            Device.leave(next.action ?: "${next.component}")
                        }
                        else -> front = Device.start(next).also { run(run) }
                    }
                }
            }
        }

        /** Installs the app of [pkg], with a launcher screen, taking [bytes] of storage (its code). */
        fun install(pkg: String, bytes: Long) {
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            // The package is registered with only its name; the launcher filter below makes it
            // show in launcher queries.
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg } })
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            // Stats are keyed by the default volume, pkg and this process's user, so a query with
            // that triple returns codeBytes equal to bytes.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.usage.StorageStatsManager::class.java))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), StorageStats().apply { codeBytes = bytes })
        }

        /** The user confirms the system's uninstall prompt of [pkg]: the app is removed and the system tells of it. */
        fun uninstall(pkg: String) {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).removePackage(pkg)
            // The broadcast's data is package:PKG, which receivers read back with
            // schemeSpecificPart.
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)))
        }

        /**
         * Lets the app run for [time] of its clock, in steps that also give its background work
         * (network answers) real time to arrive, or until [done].
         */
        fun run(time: Duration, done: () -> Boolean = { false }) {
            val looper = shadowOf(Looper.getMainLooper())
            // Time runs in 100 ms ticks with integer division: 250 ms gives 2 ticks (200 ms), and
            // anything under 100 ms gives none.
            repeat((time.toMillis() / 100).toInt()) {
                // done is checked before each tick, so a condition that already holds returns
                // without moving the clock.
                if (done()) return
                // The short real sleep gives work on other threads time to post its results before
                // the looper is idled.
                Thread.sleep(10)
                looper.idleFor(Duration.ofMillis(100))
            }
        }

        /** The texts of the visible views, top to bottom (a web page by its address). */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            // Blank texts are dropped.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            // A WebView adds its URL, or nothing while the URL is null.
            view is WebView -> listOfNotNull(view.url)
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
