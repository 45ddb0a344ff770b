/*
 * Builds the fixed four-row list for the mine screen, where rows carrying a router lead to another
 * screen.
 */
package com.zm.module.mine.helper

import com.zm.module.mine.R
import com.zm.module.mine.model.MinelistEntity

fun createDefaultMenu() = ArrayList<MinelistEntity>().apply {
    add(MinelistEntity().apply { title = "清理小插件";router = "/module_mine/index/widget";icon = R.drawable.ic_widget })
    add(MinelistEntity().apply { title = "设置";router = "/module_mine/index/setting";icon = R.drawable.ic_shezhi })
    // This row has no router, and it swaps its arrow for a switch.
    add(MinelistEntity().apply { title = "声音";icon = R.drawable.ic_sound;showImgArrow = false;rightShowSwitch = true })
    add(MinelistEntity().apply { title = "关于";router = "/module_mine/index/about";icon = R.drawable.ic_guanyu })
}
