/*
 * Sorts a chat app's folders into kinds, for this clean and for WeChatCleanImpl through chatKinds.
 * Only the cache row starts checked. The other rows are the ones the detail pages open, each shown
 * as day groups built by toNodeList.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.BaseAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.JunkListAdapter
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The QQ clean: QQ's files by kind (chatKinds); its junk files have no detail page. */
class QQCleanImpl(activity: Activity, router: RouteNavigator) : BaseCleanImpl<BaseCleanSpicialItemInfo>(activity, router, 3) {
    override fun scan(root: File, found: (File) -> Unit) =
        chatKinds(root, listOf("tencent/MobileQQ", "tencent/QQfile_recv", "Tencent/QQ_Images", "Android/data/com.tencent.mobileqq"), found) {
            drawable(R.drawable.icon_qq_clean)
        }

    override fun adapter(items: List<BaseCleanSpicialItemInfo>, listener: CleanChangeListener): BaseAdapter =
        JunkListAdapter(activity, router).apply {
            setItems(items)
            setListener(listener)
        }

    /**
     * The cache row stays out of lastResult, so the detail pages only see the other kinds.
     */
    override fun details(items: List<BaseCleanSpicialItemInfo>) = items.filter { it.title != JUNK }

    companion object {
        const val JUNK = "垃圾文件"
        private val PICTURES = PictureCleanImpl.PICTURES
        private val VIDEOS = setOf("mp4", "3gp", "mov", "avi", "mkv")
        private val VOICES = setOf("amr", "silk", "slk", "aud")

        /**
         * QQ's or WeChat's files under [dirs] by kind, in this order: caches ("垃圾文件", checked:
         * safe to clean), pictures, videos, voice, emoji, other files; each row shows [icon].
         */
        internal fun chatKinds(root: File, dirs: List<String>, found: (File) -> Unit, icon: () -> Drawable?): List<BaseCleanSpicialItemInfo> {
            val kinds = listOf(JUNK, "图片", "视频", "语音", "表情", "文件").associateWith { mutableListOf<BaseCleanSpicialInfo>() }
            // Missing folders give no files, and every file is reported as found before it is
            // sorted.
            dirs.flatMap { files(File(root, it)).toList() }.forEach { file ->
                found(file)
                val path = file.toRelativeString(root).lowercase()
                val ext = file.extension.lowercase()
                // The first match wins: a .jpg under a cache path is junk with TYPE_IMAGE_CACHE,
                // and a .png under an emoji path is an emoji rather than a picture.
                val (kind, type) = when {
                    "cache" in path || "thumb" in path || ext == "tmp" -> JUNK to if (ext in PICTURES) "TYPE_IMAGE_CACHE" else "TYPE_CACHE"
                    "emoji" in path || "emotion" in path -> "表情" to "TYPE_IMAGE_EMOJI"
                    ext in PICTURES -> "图片" to "TYPE_IMAGES"
                    ext in VIDEOS -> "视频" to "TYPE_VIDEO"
                    // Voice also matches by path, so a file of any extension under a ptt folder
                    // lands here once the earlier tests fail.
                    ext in VOICES || "voice" in path || "/ptt/" in path -> "语音" to "TYPE_VOICE"
                    else -> "文件" to "TYPE_FILE"
                }
                kinds.getValue(kind) += info(file, type)
            }
            // Empty kinds are dropped; the content is the file count, so 12 files give "12个文件".
            return kinds.filterValues { it.isNotEmpty() }.map { (kind, files) ->
                BaseCleanSpicialItemInfo(kind, "${files.size}个文件", icon(), files).apply { isChecked = kind == JUNK }
            }
        }

        /** The page of a kind: a title a day (newest first) over that day's files. */
        @JvmStatic
        fun toNodeList(category: String, items: List<BaseCleanSpicialInfo>): MutableList<BaseNode> {
            // A new formatter on each call; days are cut in the device's default time zone.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Sorting before groupBy keeps the days newest first and the files newest first within
            // each day; a day shows as checked only when all of its files are.
            return items.sortedByDescending { it.updateTime }.groupBy { day.format(Date(it.updateTime)) }.mapTo(mutableListOf()) { (date, files) ->
                BaseCleanSpicialItemInfo(category, date, null, files.toMutableList()).apply { isChecked = files.all { it.isChecked } }
            }
        }
    }
}
