/*
 * Holds the status and message of a server reply and builds one from a JSON object.
 */
package com.quavivik.hjclasstv.api

import org.json.JSONObject
import java.io.Serializable

public data class DataCommonResult(var status: Int, var message: String) : Serializable {

    companion object {
        /**
         * Returns null instead of throwing when either key is missing or has the wrong type.
         */
        fun fromJson(json: JSONObject): DataCommonResult? {
            var dcr: DataCommonResult? = null
            try {
                val status = json.getInt("status")
                val message = json.getString("message")
                dcr = DataCommonResult(status, message)
            } catch(e: Exception) {

            }
            return dcr
        }
    }
}
