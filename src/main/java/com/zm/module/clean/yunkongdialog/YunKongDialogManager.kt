/*
 * Shows a text dialog, configured through values in the app preferences, at most once per id. It
 * is a singleton reached through getInstance. It records the id as shown, then enqueues the dialog
 * in the main DialogPool under the tag yunkong. The confirm button closes the dialog and navigates
 * to the stored path.
 */
package com.zm.module.clean.yunkongdialog

import androidx.fragment.app.Fragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import component.TextTipsDialog
import configs.kuePreferences

/**
 * The dialog that the backend's settings (the cloud config) may set: "yunkong_id" (a number),
 * "yunkong_title", "yunkong_content" and "yunkong_path" (the route its button opens). Each id
 * shows once.
 */
class YunKongDialogManager private constructor() {
    fun checkAndShow(fragment: Fragment) {
        val prefs = kuePreferences(Kue.getKue())
        val id = prefs.getLong("yunkong_id", 0)
        // fragmentManager is null when the fragment is detached; returning here leaves the shown
        // id unwritten.
        val manager = fragment.fragmentManager ?: return
        // An id of 0 means there is nothing to show.
        if (id == 0L || prefs.getLong("yunkong_shown_id", 0) == id || !fragment.isAdded) return
        // Saved before the dialog is queued, so this id is never offered again even if the pool
        // never displays it.
        prefs.edit().putLong("yunkong_shown_id", id).apply()
        val dialog = TextTipsDialog.newInstance()
        dialog.setTitleText(prefs.getString("yunkong_title", "") ?: "")
        dialog.setContentText(prefs.getString("yunkong_content", "") ?: "")
        dialog.setOnConfirmClick {
            dialog.dismissAllowingStateLoss()
            // When no path is stored, the button only closes the dialog.
            prefs.getString("yunkong_path", null)?.let { RouteNavigator.navigate(it) }
        }
        DialogPoolProvider.get("main").enqueue(DialogPool.Request(dialog, "yunkong", manager, 2))
    }

    companion object {
        private val instance = YunKongDialogManager()

        fun getInstance(): YunKongDialogManager = instance
    }
}
