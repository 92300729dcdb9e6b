package com.dallarel.designtown

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dallarel.designtown.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app in Robolectric as its host: starts StartActivity, lets the fade-in end, opens the
 * screen it leads to, then prints that screen's visible texts and saves a screenshot.
 * mvn test -Dtest=AppLauncher  (not part of the test suite: the name matches no test pattern)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        TestSupport.idleFor(2500)
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            if (next.component == null) continue
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            TestSupport.idleFor(500)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshot.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: " + activity.javaClass.simpleName)
        TestSupport.screenTexts(activity).forEach { println("  " + it) }
        println("screenshot: " + png.absolutePath)
    }
}
