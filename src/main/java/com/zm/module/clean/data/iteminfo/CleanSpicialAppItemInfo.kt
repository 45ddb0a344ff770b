/*
 * A row of the junk tree with nested rows or files under it; files flattens the nested rows, so a
 * TITLE row's size adds up the files of all its entries.
 */
package com.zm.module.clean.data.iteminfo

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.module.clean.data.info.CleanSpicialAppInfo

/**
 * A row of the garbage-detail list: a kind of junk (nodeLevel TITLE) over its entries (ENTRY: an
 * app or a folder), each over its files. Its size is that of all the files under it.
 */
class CleanSpicialAppItemInfo(
    val nodeLevel: Int,
    val title: String,
    val drawable: Drawable?,
    override val childNode: MutableList<BaseNode>,
) : BaseExpandNode() {
    /**
     * Starts checked, so a fresh scan cleans every entry unless the user unchecks it.
     */
    var isChecked = true

    /** The files under this row. */
    val files: List<CleanSpicialAppInfo>
        get() = childNode.flatMap { if (it is CleanSpicialAppItemInfo) it.files else listOfNotNull(it as? CleanSpicialAppInfo) }

    val size: Long get() = files.sumOf { it.size }

    init {
        // Rows open collapsed.
        isExpanded = false
    }

    companion object {
        const val TITLE = 1000
        const val ENTRY = 1001
    }
}
