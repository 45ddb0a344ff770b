/*
 * Keeps one overlay view per application and adds it to or removes it from the window manager.
 * Calls must come in order: init builds the view, setConfig gives its size and gravity, then
 * setVisible(true) attaches it. Without init, setVisible does nothing. Without setConfig, showing
 * the ball throws because config is lateinit. Each setVisible call also refreshes the percentage
 * from MemoryUsageManager.
 */
package manager

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.zm.common.util.ScreenUtils
import utils.AppLauncher

/**
 * The floating ball: a round view over the other apps (an overlay window) showing the phone's
 * memory in use; a tap opens the speed-up page from outside the app (from "ball"). setVisible puts
 * it on the screen or takes it off.
 */
class FloatBallManager private constructor(private val context: Context) {
    /** The ball's size in dp and where it sits on the screen (a Gravity). */
    class Config(val sizeDp: Int, val gravity: Int)

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private lateinit var config: Config
    private var ball: TextView? = null
    /**
     * Tracks whether the view is attached, so addView is never called twice and removeView never
     * runs on a detached view; both of those throw.
     */
    private var shown = false

    /** Makes the ball, not shown yet. */
    fun init() {
        ball = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFF36B36E.toInt())
            }
            setOnClickListener { AppLauncher.openOutEntry(context, "/module_clean/phone_add_speed", 6, "ball") }
        }
    }

    fun setConfig(config: Config) {
        this.config = config
    }

    fun setVisible(visible: Boolean) {
        val ball = ball ?: return
        // Set before the early return, so a call with the current state still refreshes the text.
        ball.text = "${MemoryUsageManager.getInstance(context).usage}%"
        if (visible == shown) return
        shown = visible
        if (!visible) {
            windowManager.removeView(ball)
            return
        }
        val size = ScreenUtils.dpToPx(config.sizeDp.toFloat())
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE leaves keys and focus to the app below, while the ball still takes
        // taps.
        val params = WindowManager.LayoutParams(size, size, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = config.gravity
        windowManager.addView(ball, params)
    }

    companion object {
        /**
         * Kept with the application context. A call bringing a different application context
         * replaces it with a new instance.
         */
        private var instance: FloatBallManager? = null

        /** The ball of the app of [context]. */
        @JvmStatic
        fun getInstance(context: Context): FloatBallManager =
            instance?.takeIf { it.context === context.applicationContext }
                ?: FloatBallManager(context.applicationContext).also { instance = it }
    }
}
