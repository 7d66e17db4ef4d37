/*
 * Builds a Serializable record of one class from a JSON object, with the isFree flag passed in by
 * the caller rather than read from the JSON. fromJson returns null instead of throwing when
 * parsing fails.
 */
package com.quavivik.hjclasstv.api

import java.io.Serializable

import org.json.JSONObject

data class DataMyClass(var class_id: Long,
                       var class_name: String,
                       var class_big_icon_url: String,
                       var class_open_time: String,
                       var class_end_time: String,
                       var class_valid_date: Int,
                       var total_lesson_num: Int,
                       var isFree: Boolean) : Serializable {

    companion object {
        fun fromJson(json: JSONObject, isFree: Boolean): DataMyClass? {
            var dc: DataMyClass? = null
            try {
                // A missing key or an unconvertible value makes a getter throw, and the empty
                // catch turns that into a null result.
                dc = DataMyClass(
                        json.getLong("class_id"),
                        json.getString("class_name"),
                        json.getString("class_big_icon_url"),
                        json.getString("class_open_time"),
                        json.getString("class_end_time"),
                        json.getInt("class_valid_date"),
                        json.getInt("total_lesson_num"),
                        isFree)
            } catch (e: Exception) {
            }
            return dc
        }
    }

}
