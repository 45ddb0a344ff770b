/*
 * Finds app folders in Android/data and Android/obb whose package is not installed, merging both
 * areas under one row per package name.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.widget.BaseAdapter
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.SpecialItemAdapter
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import java.io.File

/** The uninstall residue: what apps no longer installed left in Android/data and Android/obb, a row an app, all checked. */
class UninstallRemainCleanImpl(activity: Activity, router: RouteNavigator) : BaseCleanImpl<BaseCleanSpicialItemInfo>(activity, router, 5) {
    override fun scan(root: File, found: (File) -> Unit): List<BaseCleanSpicialItemInfo> {
        // Uses the same installed test as the junk scan, so both treat the same packages as gone.
        val pm = activity.packageManager
        // A missing area lists as empty instead of failing.
        return listOf("Android/data", "Android/obb").flatMap { File(root, it).listFiles().orEmpty().filter { dir -> dir.isDirectory } }
            .filter { !CleanAppImpl.installed(pm, it.name) }.groupBy { it.name }
            .mapNotNull { (app, dirs) ->
                val files = dirs.flatMap { files(it).onEach(found).toList() }.mapTo(mutableListOf()) { info(it) }
                // A package whose folders hold no files gives no row; rows are sorted largest
                // first, and the content lists the package's folders, such as "Android/data/x,
                // Android/obb/x".
                if (files.isEmpty()) null
                else BaseCleanSpicialItemInfo(app, dirs.joinToString { it.toRelativeString(root) }, drawable(R.drawable.icon_uninstall_remain), files).apply { isChecked = true }
            }.sortedByDescending { it.size }
    }

    override fun adapter(items: List<BaseCleanSpicialItemInfo>, listener: CleanChangeListener): BaseAdapter =
        SpecialItemAdapter(activity, router).apply {
            setItems(items)
            setListener(listener)
        }
}
