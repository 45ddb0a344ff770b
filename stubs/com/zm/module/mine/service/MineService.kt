/*
 * Stand-in for the account module's sign-in service (the provider at /mine/service), which is
 * not rebuilt: the device gets a guest token (and its user id) from the backend for its UDI, and a
 * refresh only asks the backend for the user.
 */
package com.zm.module.mine.service

import android.content.Context
import com.google.gson.JsonObject
import com.zm.common.Kue
import configs.Constants
import configs.getCode
import configs.http
import configs.parseData
import service.IMineService

class MineService : IMineService {
    override fun init(context: Context?) {}

    override fun requestToken(): Boolean {
        val body = http(Kue.getKue()).post {
            url = "/user/token"
            data = mapOf("udi" to Constants.getUdi())
            synch = true
        } ?: return false
        if (getCode(body) != 0) return false
        val data = parseData(body, JsonObject::class.java)
        val token = data.get("token")?.asString ?: return false
        Constants.token = token
        data.get("user_id")?.asString?.let { Constants.setUserId(it) }
        Constants.tokenExpiresAt = System.currentTimeMillis() + (data.get("expires_in")?.asLong ?: 0) * 1000
        return true
    }

    override fun refreshUser(): Boolean {
        val body = http(Kue.getKue()).post {
            url = "/user/info"
            synch = true
        } ?: return false
        return getCode(body) == 0
    }
}
