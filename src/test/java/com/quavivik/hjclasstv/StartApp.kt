package com.quavivik.hjclasstv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): mvn -q -B test -Dtest=StartApp
 * Starts the class server stand-in with its data in stubs/, then the app as Android does (the
 * manifest's application, then its launcher activity), runs the main looper until the first screen
 * has loaded, prints what it shows and writes its picture to target/start-screen.png.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class StartApp {

    @Test
    fun start() {
        val server = AppHost.serve(File("stubs/classserver/data"))
        try {
            val main = AppHost.launch() as MainActivity
            val grid = main.gvVideo!!
            val shown = { grid.list.indices.filter { grid.layItem[it].visibility == View.VISIBLE } }
            // Loaded means the grid is shown with classes, or the no-class text is shown; an empty
            // list counts as loaded.
            val loaded = AppHost.until { grid.visibility == View.VISIBLE && (shown().isNotEmpty() || main.tvNoClass!!.visibility == View.VISIBLE) }
            // Waits up to 5000 ms for the images; the result is ignored, so slow images still
            // leave a picture.
            AppHost.until(5000) { shown().all { (grid.ivClassImage[it].drawable as? BitmapDrawable)?.bitmap != null } }

            // currentClassType 1 is "mine", anything else "all".
            println("tab: " + (if (main.currentClassType == 1) main.btnMine else main.btnAll)!!.text)
            println("classes: " + (if (loaded) shown().joinToString(", ") { grid.tvClassName[it].text } else "(not loaded)"))
            println("page: " + main.currentPage + " / " + main.pageCount)

            val root = main.window.decorView
            // The picture is the decor view's size: 1280x720 dp at mdpi, so 1280x720 pixels.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/start-screen.png")
            FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: " + out.path)
        } finally {
            // Stopped in finally so a failed start doesn't leave the server running.
            server.stop()
        }
    }
}
