package com.zm.module.mine.component

import com.google.gson.Gson
import com.zm.common.Kue
import configs.kuePreferences
import data.UserInfoEntity

/** The user as the backend last gave it (UserInfoViewModel.requestUserInfo), from the preferences; null before. */
fun loadUserInfo(): UserInfoEntity? =
    kuePreferences(Kue.getKue()).getString("user_info", null)?.let { Gson().fromJson(it, UserInfoEntity::class.java) }
