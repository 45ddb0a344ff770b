/*
 * Groups files under one title for the special cleans; size and childNode both read straight from
 * childItem, so adding or removing files there changes both at once, while copy makes an
 * independent row with its own files for a detail page.
 */
package com.zm.module.clean.data.iteminfo

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.module.clean.data.info.BaseCleanSpicialInfo

/**
 * A kind of files of a special clean (a row of its list, a tab of its detail page, a day's title
 * in a QQ or WeChat page) over its files. When it is checked on the list, all its files are cleaned.
 */
open class BaseCleanSpicialItemInfo(
    val title: String,
    val content: String?,
    val drawable: Drawable?,
    val childItem: MutableList<BaseCleanSpicialInfo>,
) : BaseNode() {
    var isChecked = false

    /**
     * Summed on each read, so it follows childItem; an empty row gives 0.
     */
    val size: Long get() = childItem.sumOf { it.size }

    /**
     * The cast holds because every BaseCleanSpicialInfo is a BaseNode; both names share one list.
     */
    @Suppress("UNCHECKED_CAST")
    override val childNode: MutableList<BaseNode>
        get() = childItem as MutableList<BaseNode>

    companion object {
        /** A copy of [item] over copies of its files, for a detail page whose checks leave the list's alone. */
        @JvmStatic
        fun copy(item: BaseCleanSpicialItemInfo) = BaseCleanSpicialItemInfo(
            item.title, item.content, item.drawable,
            item.childItem.mapTo(mutableListOf()) { BaseCleanSpicialInfo(it.path, it.title, it.size, it.updateTime, it.qqWeChatType).apply { isChecked = it.isChecked } },
        ).also { it.isChecked = item.isChecked }
    }
}
