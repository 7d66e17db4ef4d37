/*
 * Keeps the user's id, token and nickname, saved and restored through ConfigUtils under three
 * fixed keys; fromConfig reads back what toConfig writes and treats a stored id of 0 as no user.
 */
package com.quavivik.hjclasstv.api

import android.content.Context

import com.quavivik.hjclasstv.utils.ConfigUtils

import java.io.Serializable

data class DataLocalUser(var userId: Long, var token: String, var nickname: String) : Serializable {

    companion object {

        val KEY_USER_ID = "user_id"
        val KEY_TOKEN = "token"
        val KEY_NICKNAME = "nickname"

        fun fromConfig(ctx: Context): DataLocalUser? {
            var dlu: DataLocalUser? = null
            val userId = ConfigUtils.getLongConfig(ctx, KEY_USER_ID, 0)
            val token = ConfigUtils.getStringConfig(ctx, KEY_TOKEN, "")
            // Zero is also the read default, so a missing id returns null, while an empty token or
            // nickname still builds a user.
            if (userId != 0L) {
                dlu = DataLocalUser(userId, token, ConfigUtils.getStringConfig(ctx, KEY_NICKNAME, ""))
            }
            return dlu
        }
    }

    fun toConfig(ctx: Context) {
        ConfigUtils.setLongConfig(ctx, KEY_USER_ID, userId)
        ConfigUtils.setStringConfig(ctx, KEY_TOKEN, token)
        ConfigUtils.setStringConfig(ctx, KEY_NICKNAME, nickname)
    }

}
