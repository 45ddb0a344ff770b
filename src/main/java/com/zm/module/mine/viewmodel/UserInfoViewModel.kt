/*
 * Posts to /user/info and, on code 0, stores the user as JSON under user_info along with the
 * gender and a guest flag. It then publishes the user's error code through UserLiveData.
 */
package com.zm.module.mine.viewmodel

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.zm.common.Kue
import configs.getCode
import configs.http
import configs.kuePreferences
import configs.parseData
import data.UserInfoEntity
import livedata.UserLiveData

/** The signed-in user: fetched from the backend and kept in the preferences (loadUserInfo, Constants.getGender/isGuest). */
class UserInfoViewModel : ViewModel() {
    fun requestUserInfo() {
        http(Kue.getKue()).post {
            url = "/user/info"
            success {
                // A nonzero code leaves the stored user untouched.
                if (getCode(it) != 0) return@success
                val user = parseData(it, UserInfoEntity::class.java)
                // Guest means that neither bingPhone nor bingWx holds a value.
                kuePreferences(Kue.getKue()).edit().putString("user_info", Gson().toJson(user)).putInt("gender", user.gender)
                    .putBoolean("guest", user.bingPhone.isNullOrEmpty() && user.bingWx.isNullOrEmpty()).apply()
                UserLiveData.value = user.errorCode
            }
        }
    }
}
