package com.dallarel.common.util.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Status bar colouring for the screens, which draw their own title bars.
 */
@Suppress("DEPRECATION")
object StatusBarCompat {

    /** Colours the status bar [color], darkened by a black layer of [alpha] (0..255, 0 = none). */
    fun setStatusBarColor(activity: Activity, color: Int, alpha: Int = 0) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val keep = 1f - alpha / 255f
        window.statusBarColor = Color.rgb((Color.red(color) * keep).toInt(),
            (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt())
    }

    /** Light (white) status bar icons, readable on the dark title bars. */
    fun changeToLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * Lets the content draw under the status bar; with [hideStatusBarBackground] the bar is fully
     * transparent, otherwise a light shade keeps the icons readable.
     */
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (hideStatusBarBackground) Color.TRANSPARENT else 0x40000000
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
