// Stand-in for the Baidu mobile statistics SDK's StatService: an analytics service, so this plain
// stand-in does nothing. Only the members this app calls.
package com.baidu.mobstat

import android.content.Context

object StatService {
    @JvmStatic
    fun setDebugOn(debugOn: Boolean) {}

    @JvmStatic
    fun setAppKey(appKey: String) {}

    @JvmStatic
    fun setStartType(autoTrace: Boolean) {}

    @JvmStatic
    fun autoTrace(context: Context) {}
}
