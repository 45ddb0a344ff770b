/*
 * Finds pictures by extension outside the Android folder, groups them by parent folder and counts
 * checked rows in pictures rather than bytes.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.widget.BaseAdapter
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.CleanPicListAdapter
import com.zm.module.clean.data.iteminfo.CleanSpicialPicItemInfo
import java.io.File

/** The picture clean: the pictures on the device, a row a folder, none checked at first; a row counts its pictures. */
class PictureCleanImpl(activity: Activity, router: RouteNavigator) : BaseCleanImpl<CleanSpicialPicItemInfo>(activity, router, 1) {
    override fun scan(root: File, found: (File) -> Unit): List<CleanSpicialPicItemInfo> {
        val android = File(root, "Android")
        // onEach reports every picture as the walk meets it, before grouping; rows are then
        // ordered by picture count, most first, with ties ordered by relative path.
        return root.walk().onEnter { it != android }.filter { it.isFile && it.extension.lowercase() in PICTURES }.onEach(found)
            .groupBy { it.parentFile!! }
            .map { (dir, files) -> CleanSpicialPicItemInfo(dir.name, dir.toRelativeString(root), drawable(R.drawable.icon_pic_clean), files.mapTo(mutableListOf()) { info(it) }) }
            .sortedWith(compareByDescending<CleanSpicialPicItemInfo> { it.imageSize }.thenBy { it.content })
    }

    override fun adapter(items: List<CleanSpicialPicItemInfo>, listener: CleanChangeListener): BaseAdapter =
        CleanPicListAdapter(activity, router).apply {
            setItems(items)
            setListener(listener)
        }

    /**
     * The page's amount is a picture count: checked folders of 3 and 7 pictures give 10.
     */
    override fun amount(item: CleanSpicialPicItemInfo) = item.imageSize.toLong()

    companion object {
        // Compared against lower-cased extensions.
        val PICTURES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic")
    }
}
