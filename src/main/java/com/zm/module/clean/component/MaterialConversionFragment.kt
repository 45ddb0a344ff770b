/*
 * Shows the cleaning animation page, deletes the given files on a worker thread, then goes back.
 * The return is held off until the animation has played for at least ANIMATION_MS. The page's back
 * icon leaves at any time.
 */
package com.zm.module.clean.component

import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.component.layout.AnimationPageLayout
import java.io.File

/**
 * The slimming tab's cleaning page: plays its animation while it deletes the file of
 * deleteFilePath or the files of deleteFilePaths, then goes back. Without paths it deletes nothing.
 */
@Route(path = "/slimming_result/material_conversion")
class MaterialConversionFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = AnimationPageLayout(requireActivity())
        page.setData(
            "手机瘦身", "正在清理...",
            intArrayOf(Color.parseColor("#2E6BF0"), Color.parseColor("#003AC9")), "clean_main.zip", "clean_main_uncheck.json"
        )
        return page.container.also { page.backIcon.setOnClickListener { router.back() } }
    }

    override fun onFragmentFirstVisible() {
        // The delay is measured from this moment, not from when the deletion ends.
        val started = SystemClock.uptimeMillis()
        // Joins the single path and the array; a missing single path is dropped and a missing
        // array counts as empty.
        val paths = listOfNotNull(arguments?.getString("deleteFilePath")) + arguments?.getStringArray("deleteFilePaths").orEmpty()
        Thread {
            // Empty entries are skipped, and the result of delete() is not checked, so a file that
            // fails to delete is passed over silently.
            paths.filter { !it.isNullOrEmpty() }.forEach { File(it).delete() }
            // If deleting took 800 ms, the delay is 2200 ms; if it took 4000 ms, the delay goes
            // negative and is clamped to 0. isAdded keeps a page that has already left from
            // calling back.
            view?.postDelayed({ if (isAdded) router.back() }, (started + PhoneAddSpeedFragment.ANIMATION_MS - SystemClock.uptimeMillis()).coerceAtLeast(0))
        }.start()
    }
}
