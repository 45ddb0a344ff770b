package com.zm.module.mine.model

/**
 * A row of the Mine tab's menu (or an account row, or a widget tile): its icon and title, the route
 * it opens, and what shows at its right (an arrow, a switch, a text, an image) or under its icon.
 */
data class MinelistEntity(
    var title: String = "",
    var icon: Int = 0,
    var router: String? = null,
    var showImgArrow: Boolean = true,
    var rightShowSwitch: Boolean = false,
    var rightText: String? = null,
    var rightImg: String? = null,
    var rightImgResId: Int = 0,
    var bottomText: String = "",
    var showBottomText: Boolean = false,
)
