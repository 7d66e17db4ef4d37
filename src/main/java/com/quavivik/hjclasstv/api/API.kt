/*
 * Wraps the class service's HTTP endpoints for the TV client. Each fetch method builds a GET query
 * or a hand-assembled JSON body from the base URLs chosen by init, sends it through HttpRequest
 * with the headers from getHeader, and parses the reply into DataMyClass, DataLesson,
 * DataCommonResult or DataUpdate objects. init must run first, because every base URL starts
 * empty. A method returns null when the request or parsing fails or the server reports a
 * non-success status. Apart from getUpdateInfo, they keep a non-success status in LAST_ERROR,
 * reset it to 0 on success and leave it unchanged when an exception is thrown.
 */
package com.quavivik.hjclasstv.api

import android.content.Context
import android.util.Log
import com.quavivik.common.util.DeviceUtils
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.HttpRequest
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject

/**
 * Api调用类
 */
object API {

    /**
     * Base for the 4.0 endpoints, which are reached by GET with a path appended; it stays empty
     * until init matches a known environment.
     */
    private var BASE_URL_4 = ""
    /**
     * Base for the 3.0 endpoints, which take a POST to the base itself with a JSON envelope naming
     * an action instead of a path.
     */
    private var BASE_URL_3 = ""
    private var BASE_URL_APP = ""
    /**
     * Prefix that ends in a query key, so whatever reads it appends the host value directly.
     */
    private var BASE_URL_QRCODE = ""
    /**
     * Last status code from a non-success reply, or 0 after a success. Exceptions leave it
     * unchanged, so a code from an earlier call can outlive a failed network request.
     */
    private var LAST_ERROR = 0

    fun getBASE_URL_4(): String {
        return BASE_URL_4
    }

    /**
     * Overrides what init chose; a later init call with a known type overwrites it again.
     */
    fun setBASE_URL_4(BASE_URL_4: String) {
        this.BASE_URL_4 = BASE_URL_4
    }

    fun getBASE_URL_3(): String {
        return BASE_URL_3
    }

    fun setBASE_URL_3(BASE_URL_3: String) {
        this.BASE_URL_3 = BASE_URL_3
    }

    fun getBASE_URL_APP(): String {
        return BASE_URL_APP
    }

    fun setBASE_URL_APP(BASE_URL_APP: String) {
        this.BASE_URL_APP = BASE_URL_APP
    }

    fun getBASE_URL_QRCODE(): String {
        return BASE_URL_QRCODE
    }

    fun setBASE_URL_QRCODE(BASE_URL_QRCODE: String) {
        this.BASE_URL_QRCODE = BASE_URL_QRCODE
    }

    fun getLAST_ERROR(): Int {
        return LAST_ERROR
    }

    /**
     * Callers can clear it to 0 before a call; because exceptions leave it unchanged, a non-zero
     * value afterwards then came from that call's reply.
     */
    fun setLAST_ERROR(LAST_ERROR: Int) {
        this.LAST_ERROR = LAST_ERROR
    }

    /**
     * 初始化ServerApi
     * @param type 环境类型：rc、yz、dev
     */
    fun init(type: String) {
        // The match is exact and case-sensitive. An unknown type hits no branch and leaves the
        // URLs as they were, which is empty on first use.
        when(type) {
            "rc" -> {
                BASE_URL_4 = "http://api.class.example/mobile/4.0/"
                BASE_URL_3 = "http://api.class.example/mobile/3.0/"
                BASE_URL_APP = "http://api.mobile.example/mobileapp/"
                BASE_URL_QRCODE = "http://mc.example/app/qrcode?ipHost="
            }
            "yz" -> {
                BASE_URL_4 = "http://yz.api.class.example/mobile/4.0/"
                BASE_URL_3 = "http://yz.api.class.example/mobile/3.0/"
                BASE_URL_APP = "http://yz.api.mobile.example/mobileapp/"
                BASE_URL_QRCODE = "http://yz.mc.example/app/qrcode?ipHost="
            }
            "dev" -> {
                BASE_URL_4 = "http://api2.class.example/mobile/4.0/"
                BASE_URL_3 = "http://api2.class.example/mobile/3.0/"
                BASE_URL_APP = "http://api2.mobile.example/mobileapp/"
                BASE_URL_QRCODE = "http://yz.mc.example/app/qrcode?ipHost="
            }
        }
    }

    /**
     * 获取请求的HttpHeader
     * @param token 登录后的Token
     */
    fun getHeader(token: String): List<BasicNameValuePair> {
        // Both headers go on every request. The anonymous calls pass an empty string, so
        // Access-Token is sent with an empty value rather than left out.
        val httpHeader = mutableListOf<BasicNameValuePair>()
        httpHeader.add(BasicNameValuePair("User-Agent", "android.tv"))
        httpHeader.add(BasicNameValuePair("Access-Token", token))
        return httpHeader
    }

    /**
     * 获取我的课程列表
     * @param token 登录后的Token
     */
    fun getMyClassList(token: String): List<DataMyClass>? {
        // Stays null unless the status is 0 and every entry parses, so a caller can tell a failure
        // (null) from an account with no classes (empty list).
        var list: MutableList<DataMyClass>? = null
        try {
            // 接口地址
            val sbHttpGetUrl = StringBuilder(BASE_URL_4)
            sbHttpGetUrl.append("class/myclass")
            // 参数
            val sbHttpParam = StringBuilder()
            sbHttpParam.append("class_kind=1")
            // 结果
            val jsonStr = HttpRequest.get(sbHttpGetUrl.toString(), sbHttpParam.toString(), getHeader(token), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "getMyClassList => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            if (status == 0) {
                val jsonArr = jsonObj.getJSONObject("content").getJSONArray("class_list")
                list = mutableListOf<DataMyClass>()
                // For an empty array the range is 0..-1, which runs no iterations, so an empty
                // list is returned.
                for (i in 0..jsonArr.length() - 1){
                    val jsonObject = jsonArr.getJSONObject(i)
                    val data = DataMyClass.fromJson(jsonObject, false)
                    // One entry that fails to parse throws, and the entries already added are
                    // discarded: the caller gets null, not a partial list.
                    if (data != null)
                        list.add(data)
                    else
                        throw NullPointerException()
                }
                LAST_ERROR = 0
            } else {
                LAST_ERROR = jsonObj.getInt("status")
            }
        } catch (e: Exception) {
            Log.e("LOG", "getMyClassList => error: " + e.message)
        }
        return list
    }

    /**
     * 获取体验课列表
     */
    fun getFreeClassList(): List<DataMyClass>? {
        var list: MutableList<DataMyClass>? = null
        try {
            // 接口地址
            val sbHttpGetUrl = StringBuilder(BASE_URL_4)
            sbHttpGetUrl.append("class/FreeClass")
            // 参数
            val sbHttpParam = StringBuilder()
            sbHttpParam.append("index=1")
            // 结果
            val jsonStr = HttpRequest.get(sbHttpGetUrl.toString(), sbHttpParam.toString(), getHeader(""), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "getFreeClassList => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            if (status == 0) {
                val jsonArr = jsonObj.getJSONObject("content").getJSONArray("class_list")
                list = mutableListOf<DataMyClass>()
                for (i in 0..jsonArr.length() - 1){
                    val jsonObject = jsonArr.getJSONObject(i)
                    // The true flag is the only difference from getMyClassList's parsing; what it
                    // changes is decided inside DataMyClass.fromJson.
                    val data = DataMyClass.fromJson(jsonObject, true)
                    if (data != null)
                        list.add(data)
                    else
                        throw NullPointerException()
                }
                LAST_ERROR = 0
            } else {
                LAST_ERROR = jsonObj.getInt("status")
            }
        }catch (e: Exception) {
            Log.e("LOG", "getFreeClassList => error: " + e.message)
        }
        return list
    }

    /**
     * 获取课程课时列表
     * @param token 登录后的Token
     * @param classId 班级ID
     * @param className 班级Name
     */
    fun getMyClassLessonList(token: String, classId: Long, className: String): List<DataLesson>? {
        var list: MutableList<DataLesson>? = null
        try {
            // 接口地址
            val sbHttpUrl = StringBuilder(BASE_URL_3)
            // 参数
            val sbPost = StringBuilder()
            // The body is built by string concatenation: token is inserted as-is between quotes
            // and classId as a bare number.
            sbPost.append("{\"action\": \"class_lesson_list\", ")
            sbPost.append("\"data\": {")
            sbPost.append("\"app_info\": \"HJApp/tv/1.0.1/hjclasstv/1.0.0.0.0[]\",").append("\"user_agent\": \"android.tv\",")
            sbPost.append("\"token\": \"" + token + "\",").append("\"class_id\":" + classId + ",").append("\"line\":0}}")
            // 结果
            val jsonStr = HttpRequest.postString(sbHttpUrl.toString(), sbPost.toString(), getHeader(token), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "getMyClassLessonList => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            // This action reports success as 10, not 0 as the 4.0 calls do. Any other value, 0
            // included, is stored in LAST_ERROR and null is returned.
            if (status == 10) {
                val jsonArr = jsonObj.getJSONObject("content").getJSONArray("unit_list")
                list = mutableListOf<DataLesson>()
                // Flattens units into one list. For example, two units holding 3 and 2 lessons
                // give 5 DataLesson items in reply order, each tagged with its unit_name, classId
                // and className.
                for (i in 0..jsonArr.length() - 1) {
                    // 获取单元名称
                    val unitName = jsonArr.getJSONObject(i).getString("unit_name")
                    // 获取课时列表
                    val jsonArrLesson = jsonArr.getJSONObject(i).getJSONArray("lesson_list")
                    for (j in 0..jsonArrLesson.length() - 1) {
                        val jsonObject = jsonArrLesson.getJSONObject(j)
                        val data = DataLesson.fromJson(jsonObject, classId, className, unitName)
                        if (data != null)
                            list.add(data)
                        else
                            throw NullPointerException()
                    }
                }
                LAST_ERROR = 0
            } else {
                LAST_ERROR = jsonObj.getInt("status")
            }
        } catch (e: Exception) {
            Log.e("LOG", "getMyClassLessonList => " + e.message)
        }
        return list
    }

    /**
     * 获取体验课课程课时列表
     * @param token 登录后的Token
     * @param classId 班级ID
     * @param className 班级Name
     */
    fun getFreeClassLessonList(token: String, classId: Long, className: String): List<DataLesson>? {
        var list: MutableList<DataLesson>? = null
        try {
            // 接口地址
            val sbHttpGetUrl = StringBuilder(BASE_URL_4)
            // Uses the same unit and lesson flattening as getMyClassLessonList, but fetches by GET
            // from the 4.0 base, and its success status is 0.
            sbHttpGetUrl.append("class/GetExperienceLesson")
            // 参数
            val sbHttpParam = StringBuilder()
            sbHttpParam.append("classId=" + classId)
            // 结果
            val jsonStr = HttpRequest.get(sbHttpGetUrl.toString(), sbHttpParam.toString(), getHeader(token), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "getFreeClassLessonList => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            if (status == 0) {
                val jsonArr = jsonObj.getJSONObject("content").getJSONArray("unit_list")
                list = mutableListOf<DataLesson>()
                for (i in 0..jsonArr.length() - 1) {
                    // 获取单元名称
                    val unitName = jsonArr.getJSONObject(i).getString("unit_name")
                    // 获取课时列表
                    val jsonArrLesson = jsonArr.getJSONObject(i).getJSONArray("lesson_list")
                    for (j in 0..jsonArrLesson.length() - 1) {
                        val jsonObject = jsonArrLesson.getJSONObject(j)
                        val data = DataLesson.fromJson(jsonObject, classId, className, unitName)
                        if (data != null)
                            list.add(data)
                        else
                            throw NullPointerException()
                    }
                }
                LAST_ERROR = 0
            } else {
                LAST_ERROR = jsonObj.getInt("status")
            }
        }catch (e: Exception) {
            Log.e("LOG", "getFreeClassLessonList => error: " + e.message)
        }
        return list
    }

    /**
     * 学习记录上传
     * @param token 登录后的Token
     * @param classId 班级ID
     * @param lessonId 课时ID
     * @param mediaTime 视频时间
     */
    fun setLessonRecord(token: String, classId: Long, lessonId: Long, mediaTime: Int): DataCommonResult? {
        // Null on failure. It is also null when status is 0 but DataCommonResult.fromJson cannot
        // read the message, even though LAST_ERROR is then set to 0.
        var result: DataCommonResult? = null

        try {
            // 接口地址
            val sbHttpUrl = StringBuilder(BASE_URL_3)
            // 参数
            val sbPost = StringBuilder()
            sbPost.append("{\"action\": \"lesson_record\",")
            sbPost.append("\"data\": {")
            sbPost.append("\"token\": \"" + token + "\",")
            // syn_data carries a single record, for this lesson only.
            sbPost.append("\"syn_data\": [{")
            sbPost.append("\"class_id\":" + classId + ",")
            sbPost.append("\"lesson_id\":" + lessonId + ",")
            sbPost.append("\"last_page_num\":1,")
            // mediaTime fills play_time, study_time and media_total_time alike, and the record is
            // marked studied with is_studyed 1.
            sbPost.append("\"play_time\":" + mediaTime + ",")
            sbPost.append("\"is_studyed\":1,")
            sbPost.append("\"study_time\":" + mediaTime + ",")
            sbPost.append("\"media_total_time\":" + mediaTime + ",")
            sbPost.append("\"lesson_xml\": \"<xml />\",")
            sbPost.append("\"study_rate\":\"-1\",")
            sbPost.append("\"correct_question_num\":0,")
            sbPost.append("\"total_question_num\":\"0\"")
            sbPost.append("}],")
            sbPost.append("\"app_info\": \"HJApp/tv/1.0.1/hjclasstv/1.0.0.0.0[]\",").append("\"user_agent\": \"android.tv\"")
            sbPost.append("}}")
            // 结果
            val jsonStr = HttpRequest.postString(sbHttpUrl.toString(), sbPost.toString(), getHeader(token), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "setLessonRecord => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            if (status == 0) {
                // Reads status and message from the top level of the reply, not from content.
                result = DataCommonResult.fromJson(jsonObj)
                LAST_ERROR = 0
            } else {
                LAST_ERROR = jsonObj.getInt("status")
            }
        }catch (e: Exception) {
            Log.e("LOG", "setLessonRecord => error: " + e.message)
        }
        return result
    }

    /**
     * 获取更新信息
     * @param context
     */
    fun getUpdateInfo(context: Context): DataUpdate? {
        var result: DataUpdate? = null

        // Any exception, from the network or from JSON parsing, is caught without a log line, so a
        // failed check looks the same to the caller as a non-zero status: null.
        try {
            // 接口地址
            val sbHttpUrl = StringBuilder(BASE_URL_APP)
            sbHttpUrl.append("/appUpmobile.ashx")
            // 参数
            val sbPost = StringBuilder()
            sbPost.append("{\"data\": {")
            sbPost.append("\"user_agent\": \"android.tv\", ")
            sbPost.append("\"channel\": \"" + Config.CHANNEL + "\", ")
            sbPost.append("\"app_name\": \"android_hjclasstv\", ")
            // version_code is whatever DeviceUtils.getVersionCode returns for context, sent quoted
            // as a string.
            sbPost.append("\"version_code\": \"" + DeviceUtils.getVersionCode(context) + "\"}, ")
            sbPost.append("\"action\": \"\"}")
            // 结果
            val jsonStr = HttpRequest.postString(sbHttpUrl.toString(), sbPost.toString(), getHeader(""), "UTF-8")
            if (Config.DEBUG)
                Log.e("LOG", "getUpdateInfo => " + jsonStr)
            // 解析JSON
            val jsonObj = JSONObject(jsonStr)
            val status = jsonObj.getInt("status")
            if (status == 0) {
                // Unlike the other calls, this reply carries its payload under data rather than
                // content.
                val jsonObject = jsonObj.getJSONObject("data")
                result = DataUpdate.fromJson(jsonObject)
            }
            // LAST_ERROR is left alone here: this check runs beside the class loaders, and
            // MainActivity reads a refused token from it.
        }catch (e: Exception) {
        }
        return result
    }

}
