/*
 * Runs the shared chatKinds sort over its own two folders, with its own icon and adapter; only the
 * cache row starts checked.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.widget.BaseAdapter
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.JunkSecondListAdapter
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import java.io.File

/** The WeChat clean: WeChat's files by kind (QQCleanImpl.chatKinds); its junk files have no detail page. */
class WeChatCleanImpl(activity: Activity, router: RouteNavigator) : BaseCleanImpl<BaseCleanSpicialItemInfo>(activity, router, 4) {
    /**
     * Gives the same kinds as QQCleanImpl, in the same order.
     */
    override fun scan(root: File, found: (File) -> Unit) =
        QQCleanImpl.chatKinds(root, listOf("tencent/MicroMsg", "Android/data/com.tencent.mm"), found) {
            drawable(R.drawable.icon_wechat_clean)
        }

    override fun adapter(items: List<BaseCleanSpicialItemInfo>, listener: CleanChangeListener): BaseAdapter =
        JunkSecondListAdapter(activity, router).apply {
            setItems(items)
            setListener(listener)
        }

    /**
     * Keeps the cache row out of lastResult, as QQCleanImpl does, so the detail pages only see the
     * other kinds.
     */
    override fun details(items: List<BaseCleanSpicialItemInfo>) = items.filter { it.title != QQCleanImpl.JUNK }
}
