/*
 * A picture folder row; both counts read childItem on each access.
 */
package com.zm.module.clean.data.iteminfo

import android.graphics.drawable.Drawable
import com.zm.module.clean.data.info.BaseCleanSpicialInfo

/** A folder of pictures in the picture clean: how many it holds and the first four to show. */
class CleanSpicialPicItemInfo(title: String, content: String?, drawable: Drawable?, childItem: MutableList<BaseCleanSpicialInfo>) :
    BaseCleanSpicialItemInfo(title, content, drawable, childItem) {
    val imageSize: Int get() = childItem.size

    /**
     * Paths of at most four files; fewer when the folder holds fewer.
     */
    val thumbsList: List<String> get() = childItem.take(4).map { it.path }
}
