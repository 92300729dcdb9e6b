package com.dallarel.common.util

import android.content.Context

object ScreenUtil {

    /** Display width in pixels. */
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Display height in pixels. */
    fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
