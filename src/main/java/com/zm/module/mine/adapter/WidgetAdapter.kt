/*
 * Binds a tile's icon and title, plus a bottom text that stays hidden unless showBottomText is
 * set.
 */
package com.zm.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.mine.R
import com.zm.module.mine.model.MinelistEntity

/** The widget page's tiles: an icon with its title, and the text over the icon where it has one. */
class WidgetAdapter : BaseQuickAdapter<MinelistEntity, BaseViewHolder>(R.layout.item_widget) {
    override fun convert(holder: BaseViewHolder, item: MinelistEntity) {
        // bottomText is always written, and only its visibility depends on showBottomText.
        holder.setImageResource(R.id.widget_icon, item.icon)
            .setText(R.id.widget_title, item.title)
            .setText(R.id.widget_bottom_text, item.bottomText)
            .setGone(R.id.widget_bottom_text, !item.showBottomText)
    }
}
