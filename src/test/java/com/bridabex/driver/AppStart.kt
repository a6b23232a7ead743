package com.bridabex.driver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bridabex.driver.view.activity.MainActivity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (see README): the stub back end, then the app from its launcher activity on
 * Robolectric as the host, with location granted as the user would at the system's prompt. It
 * prints the screen the app reaches and saves a screenshot of it in target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : HostTest() {

    @Test
    fun start() {
        grantLocation()
        launch()
        val screen = follow(MainActivity::class.java)
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        visibleTexts(root).forEach { println("  $it") }
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } })
        else -> emptyList()
    }
}
