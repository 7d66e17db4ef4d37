/*
 * Parses a JSON object holding a version number, url, description, title, date string and
 * force_upgrade flag into a Serializable record.
 */
package com.quavivik.hjclasstv.api

import java.io.Serializable

import org.json.JSONObject

data class DataUpdate(var ver: Int,
                      var url: String,
                      var desc: String,
                      var title: String,
                      var dateadded: String,
                      var force_upgrade: Boolean) : Serializable {

    companion object {
        fun fromJson(json: JSONObject): DataUpdate? {
            var du: DataUpdate? = null
            try {
                // All six keys must be present and convertible; any getter failure is caught, so
                // fromJson returns null.
                du = DataUpdate(
                        json.getInt("ver"),
                        json.getString("url"),
                        json.getString("desc"),
                        json.getString("title"),
                        json.getString("dateadded"),
                        json.getBoolean("force_upgrade"))
            } catch (e: Exception) {
            }
            return du
        }
    }

}
