package com.zm.clean

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * README's start: launches the launcher activity as a user would (and each activity it starts),
 * lets it run, prints the texts of the visible screen and saves it as target/screenshots/start.png.
 * Run alone: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch()
        val file = ScreenCapture.save(activity.window.decorView, File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png"))
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println(it) }
        println("screenshot: ${file.absolutePath}")
    }

    companion object {
        /** Starts the launcher activity and follows the activities it starts; returns the one in front. */
        fun launch(run: Duration = Duration.ofSeconds(10)): Activity {
            val app = RuntimeEnvironment.getApplication()
            // the backend stand-in (stubs/server) answers the app's fetches
            configs.kuePreferences(com.zm.common.Kue.getKue()).edit().putString("server_url", server.BackendServer().url).commit()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
                run(run)
                intent = generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component != null }
            }
            return activity!!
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

        /** The texts of the visible views, top to bottom. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
