/*
 * Holds one lesson of a class as a Serializable data object and builds it from a JSON lesson
 * object. fromJson reads each lesson field from the JSON, takes the class id, class name and
 * category from its caller, and starts download_state as false. If any field cannot be read, it
 * returns null instead of throwing.
 */
package com.quavivik.hjclasstv.api

import java.io.Serializable
import org.json.JSONObject

/**
 * Every property is a var, and a data class derives equality and hash code from all of them, so
 * both change when any field is changed.
 */
data class DataLesson(
    var class_id: Long,
    var class_name: String,
    var lesson_id: Long,
    var lesson_name: String,
    var lesson_score: Int,
    var lesson_correct_rate: Int,
    var lesson_study_time: Int,
    var lesson_play_time: String,
    var lesson_download_path: String,
    var isonline_play: Boolean,
    var lesson_type: Int,
    var media_type: Int,
    var is_study: Boolean,
    var is_lock: Boolean,
    var is_clearance_lock: Boolean,
    var is_draft: Boolean,
    var lesson_version: Int,
    var lesson_num: Int,
    var is_captions: Boolean,
    var encryptkey: String,
    var publish_date: String,
    var lesson_category:String,
    var download_state:Boolean



) : Serializable {

    companion object {
        /**
         * lesson is assigned only after every getter succeeds, so the caller gets either a
         * complete object or null, never a partial one.
         */
        fun fromJson(json: JSONObject, class_id:Long,class_name:String,category:String): DataLesson? {
            var lesson: DataLesson? = null
            try {
                // The JSONObject getters throw when a key is absent or its value cannot be
                // converted, and the catch below turns that into a null result.
                val lesson_id=json.getLong("lesson_id")
                val lesson_name=json.getString("lesson_name")
                val lesson_score=json.getInt("lesson_score")
                val lesson_correct_rate=json.getInt("lesson_correct_rate")
                val lesson_study_time=json.getInt("lesson_study_time")
                val lesson_play_time=json.getString("lesson_play_time")
                val lesson_download_path=json.getString("lesson_download_path")

                val isonline_play=json.getBoolean("isonline_play")
                val lesson_type=json.getInt("lesson_type")
                val media_type=json.getInt("media_type")
                val is_study=json.getBoolean("is_study")
                val is_lock=json.getBoolean("is_lock")
                val is_clearance_lock=json.getBoolean("is_clearance_lock")
                val is_draft=json.getBoolean("is_draft")
                val lesson_version=json.getInt("lesson_version")
                val lesson_num=json.getInt("lesson_num")
                val is_captions=json.getBoolean("is_captions")
                val encryptkey=json.getString("encryptkey")
                val publish_date=json.getString("publish_date")
                // The category and download state never come from the JSON, so download_state
                // always starts false here.
                val lesson_category=category
                val download_state=false

                // The arguments are positional. Many neighbours share a type (Int, Boolean,
                // String), so two swapped values would still compile.
                lesson=DataLesson(class_id,class_name,lesson_id,lesson_name,lesson_score, lesson_correct_rate, lesson_study_time, lesson_play_time, lesson_download_path,isonline_play, lesson_type, media_type, is_study, is_lock, is_clearance_lock, is_draft, lesson_version, lesson_num, is_captions, encryptkey, publish_date, lesson_category, download_state)

            } catch (e: Exception) {
                // a missing or malformed field yields null
            }
            return lesson
        }
    }
}
