/*
 * Turns a UserInfoEntity into four profile rows: avatar, user name, phone and WeChat. Each row is
 * a new MinelistEntity set up in an apply block.
 */
package com.zm.module.mine.helper

import com.zm.module.mine.R
import com.zm.module.mine.model.MinelistEntity

import configs.Constants

import data.UserInfoEntity

fun createUserMenu(userInfoEntity: UserInfoEntity) = ArrayList<MinelistEntity>().apply {
    add(MinelistEntity().apply {
        // A null or empty head_img falls back to a bundled drawable chosen by gender, where 1
        // picks the man image and any other value the woman image.
        if (userInfoEntity.head_img.isNullOrEmpty()) {
            rightImgResId = if (Constants.getGender() == 1) R.drawable.img_head_man else R.drawable.img_head_woman
        } else {
            rightImg = userInfoEntity.head_img
        }
        title = "头像"
        router = "/module_mine/index/setting";showImgArrow = false
    })
    add(MinelistEntity().apply {
        title = "用户名";rightText = userInfoEntity.user_name;showImgArrow = false }
    )
    add(MinelistEntity().apply {
        title = "手机号";
        // Counts as bound only when bingPhone is non-null and non-empty; otherwise the row also
        // routes to phone login.
        if (userInfoEntity.bingPhone?.isNotEmpty() != null && userInfoEntity.bingPhone?.isNotEmpty() == true) {
            rightText = "已绑定"
        } else {
            rightText = "未绑定";router = "/module_mine/index/phonelogin"
        }
    })
    add(MinelistEntity().apply {
        title = "微信";
        // Uses the same bound rule as the phone row but never gets a router.
        if (userInfoEntity.bingWx?.isNotEmpty() != null && userInfoEntity.bingWx?.isNotEmpty() == true) {
            rightText = "已绑定"
        } else {
            rightText = "未绑定"
        }
    })
}
