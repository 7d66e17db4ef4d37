/*
 * Reads and writes single long and string values in the private SharedPreferences file named
 * "config"; every call fetches the preferences again and every setter writes with commit().
 */
package com.quavivik.hjclasstv.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地配置读写（SharedPreferences）
 */
object ConfigUtils {

    private val CONFIG_NAME = "config"

    private fun getPreferences(ctx: Context): SharedPreferences {
        return ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
    }

    fun getLongConfig(ctx: Context, key: String, defValue: Long): Long {
        return getPreferences(ctx).getLong(key, defValue)
    }

    fun getStringConfig(ctx: Context, key: String, defValue: String): String {
        // getString may return null, so defValue is returned in that case too.
        return getPreferences(ctx).getString(key, defValue) ?: defValue
    }

    fun setLongConfig(ctx: Context, key: String, value: Long) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        getPreferences(ctx).edit().putLong(key, value).commit()
    }

    fun setStringConfig(ctx: Context, key: String, value: String) {
        getPreferences(ctx).edit().putString(key, value).commit()
    }
}
