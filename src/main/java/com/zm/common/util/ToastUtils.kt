package com.zm.common.util

import android.widget.Toast
import com.zm.common.BaseApplication

/** Short messages over whatever screen is showing. */
object ToastUtils {
    fun show(msg: String) {
        Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show()
    }
}
