package com.quavivik.hjclasstv

import android.app.Activity
import android.os.Environment
import android.os.Looper
import classserver.ClassServer
import com.google.gson.JsonParser
import com.quavivik.hjclasstv.api.API
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The host's part of starting the app: the class server stand-in on 127.0.0.1 with API's base URLs
 * pointed at it, the storage mounted (16 GB, 8 GB free: the same on every machine), the launcher activity started from
 * the manifest, and the main looper run until a condition holds.
 */
object AppHost {

    fun serve(dataDir: File): ClassServer {
        val server = ClassServer(dataDir, 0)
        server.start()
        val base = server.base()
        // base() is joined straight to relative paths, so it ends in a slash.
        API.setBASE_URL_4(base + "mobile/4.0/")
        API.setBASE_URL_3(base + "mobile/3.0/")
        API.setBASE_URL_APP(base + "mobileapp/")
        // This base ends at "ipHost=", so the caller appends the host value.
        API.setBASE_URL_QRCODE(base + "app/qrcode?ipHost=")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // ShadowStatFs counts 4096-byte blocks: 4 shl 20 = 4,194,304 blocks is 16 GB in total, and
        // 2 shl 20 is 8 GB free and available.
        ShadowStatFs.registerStats(File("/"), 4 shl 20, 2 shl 20, 2 shl 20)
        return server
    }

    /**
     * The stand-in's data copied to dir, with eight more free classes (ten: two pages), eleven more
     * lessons in class 201 (thirteen: two pages) and a user with no classes.
     */
    fun testData(dir: File): File {
        // Overwrite is on, so copying into a directory that already holds the data replaces it.
        File("stubs/classserver/data").copyRecursively(dir, true)
        val classes = JsonParser.parseString(File(dir, "classes.json").readText()).asJsonArray
        val lesson = { id: Int, name: String -> """{"lesson_id": $id, "lesson_name": "$name", "folder": "20101", "play_time": "04:00",
            "media_type": 0, "is_lock": false, "lesson_version": 1, "publish_date": "2026-01-01"}""" }
        val taster = classes.first { it.asJsonObject["class_id"].asLong == 201L }.asJsonObject
        // Adds lessons 20103–20113, named "Taster 3"–"Taster 13", to class 201's first unit. With
        // its two lessons that makes 13: one page of ten and one of three.
        for (i in 3..13) taster["units"].asJsonArray[0].asJsonObject["lessons"].asJsonArray.add(JsonParser.parseString(lesson(20100 + i, "Taster $i")))
        // Classes 301–308, each with one lesson 30001–30008. With the two existing free classes
        // that is ten.
        for (i in 1..8) classes.add(JsonParser.parseString("""{"class_id": ${300 + i}, "class_name": "Free Class $i", "icon": "class201.png",
            "free": true, "open_time": "2026-01-01", "end_time": "2027-01-01", "valid_date": 0, "encryptkey": "k$i",
            "units": [{"unit_name": "U", "lessons": [${lesson(30000 + i, "L$i")}]}]}"""))
        File(dir, "classes.json").writeText(classes.toString())
        val users = JsonParser.parseString(File(dir, "users.json").readText()).asJsonArray
        users.add(JsonParser.parseString("""{"user_id": 1003, "token": "token-1003", "username": "carol", "classes": []}"""))
        File(dir, "users.json").writeText(users.toString())
        return dir
    }

    /** Starts the manifest's launcher activity as Android does, on a TV: not in touch mode. */
    fun launch(): Activity {
        // Set before the activity is built, so it starts with focus as on a TV rather than in
        // touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        val app = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher activity, or this throws.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper until cond holds; false after timeoutMs. */
    fun until(timeoutMs: Long = 10000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // cond is checked before the timeout, so a condition met on the last idle still
            // returns true.
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            // Sleeping lets background threads post their work before the next idle.
            Thread.sleep(10)
        }
    }
}
