/*
 * Shows a short toast in the application context from any thread, by posting it to the main
 * looper.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.BaseApplication

/** Short toasts in the app's context, from any thread. */
object ToastUtils {
    fun show(msg: String) {
        // The toast is always posted, even when called on the main thread, so it appears after the
        // current message finishes.
        Handler(Looper.getMainLooper()).post { Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show() }
    }
}
