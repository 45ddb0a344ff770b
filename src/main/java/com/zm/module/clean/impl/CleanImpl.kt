/*
 * Lets CleanPageLayout drive every special clean the same way: take the view, set the callback,
 * check or uncheck the rows, release.
 */
package com.zm.module.clean.impl

import android.view.ViewGroup
import com.zm.module.clean.component.layout.CleanPageLayout

/** A special clean in CleanPageLayout: it scans the device for its kind of files and lists them to check what to clean. */
interface CleanImpl {
    /** Its list; the scan starts with it. */
    fun getContentView(): ViewGroup

    /** Stops the scan and hands the files of the checked rows to the clean job, which the speed-up page runs. */
    fun release()

    /**
     * Receives the scan progress, the result and the totals of the checks.
     */
    fun setCallback(callback: CleanPageLayout.CleanCallback)

    /** Checks (true) or unchecks every row. */
    fun setActive(active: Boolean)
}
