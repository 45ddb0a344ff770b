/*
 * Binds each menu row's icon, title and arrow or switch visibility. A tap navigates through the
 * given router to the row's route; rows without a route ignore taps.
 */
package com.zm.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.router.RouteNavigator
import com.zm.module.mine.R
import com.zm.module.mine.model.MinelistEntity

/** The Mine tab's menu: a row shows its icon, title and an arrow or a switch; a tap opens its route. */
class MinelistAdapter(list: ArrayList<MinelistEntity>, router: RouteNavigator) :
    BaseQuickAdapter<MinelistEntity, BaseViewHolder>(R.layout.item_mine_menu, list) {
    init {
        // data[position] reads the adapter's current list, so rows changed later still open their
        // own routes.
        setOnItemClickListener { _, _, position -> data[position].router?.let { router.navigate(it) } }
    }

    override fun convert(holder: BaseViewHolder, item: MinelistEntity) {
        // The arrow and switch are hidden independently, so both can show at once.
        holder.setImageResource(R.id.mine_icon, item.icon)
            .setText(R.id.mine_title, item.title)
            .setGone(R.id.mine_arrow, !item.showImgArrow)
            .setGone(R.id.mine_switch, !item.rightShowSwitch)
    }
}
