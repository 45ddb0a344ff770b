/*
 * Binds a row of the clean tab's entry lists to an item layout with an icon and three texts.
 */
package com.zm.module.clean.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.data.CleanMainItemEntity

/** The clean tab's entry lists. */
class CleanMainAdapter : BaseQuickAdapter<CleanMainItemEntity, BaseViewHolder>(R.layout.item_clean_main) {
    /**
     * Called for each visible row; the setters return the holder, so one chain fills the icon,
     * title, subtitle and button text from the entity's fields.
     */
    override fun convert(holder: BaseViewHolder, item: CleanMainItemEntity) {
        holder.setImageResource(R.id.iv_icon, item.iconRes)
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_button, item.buttonText)
    }
}
