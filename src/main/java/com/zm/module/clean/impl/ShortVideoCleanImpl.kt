/*
 * Looks only in the cache folders of a fixed list of packages, with one row for each package that
 * has files, titled by its name in APPS.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.widget.BaseAdapter
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.SimpleItemAdapter
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import java.io.File

/** The short-video clean: the caches the short-video apps keep (Android/data/APP/cache), a row an app, all checked. */
class ShortVideoCleanImpl(activity: Activity, router: RouteNavigator) : BaseCleanImpl<BaseCleanSpicialItemInfo>(activity, router, 2) {
    /**
     * Rows follow the order of APPS; a package with a missing or empty cache folder gives no row.
     */
    override fun scan(root: File, found: (File) -> Unit): List<BaseCleanSpicialItemInfo> = APPS.mapNotNull { (app, name) ->
        val files = files(File(root, "Android/data/$app/cache")).onEach(found).mapTo(mutableListOf()) { info(it) }
        // Rows start checked, so release cleans them unless the user unchecks them.
        if (files.isEmpty()) null else BaseCleanSpicialItemInfo(name, null, drawable(R.drawable.icon_short_video), files).apply { isChecked = true }
    }

    override fun adapter(items: List<BaseCleanSpicialItemInfo>, listener: CleanChangeListener): BaseAdapter =
        SimpleItemAdapter(activity).apply {
            setItems(items)
            setListener(listener)
        }

    private companion object {
        /**
         * Package names mapped to the titles shown; a package not listed here is never scanned.
         */
        val APPS = mapOf(
            "com.ss.android.ugc.aweme" to "抖音",
            "com.ss.android.ugc.aweme.lite" to "抖音极速版",
            "com.smile.gifmaker" to "快手",
            "com.kuaishou.nebula" to "快手极速版",
            "com.ss.android.article.video" to "西瓜视频",
            "com.ss.android.ugc.live" to "抖音火山版",
            "com.tencent.weishi" to "微视",
            "com.baidu.haokan" to "好看视频",
        )
    }
}
