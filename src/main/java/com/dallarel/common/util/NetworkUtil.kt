package com.dallarel.common.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /** True when there is an active, connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
