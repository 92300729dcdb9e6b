/*
 * Application startup that turns on analytics auto-tracing, runs the base CMApplication setup,
 * registers crash reporting, and then initializes the shared F state with this application.
 */
package com.dallarel.designtown

import com.baidu.mobstat.StatService
import com.dallarel.common.CMApplication
import com.tencent.bugly.crashreport.CrashReport

class DTApplication : CMApplication() {

    override fun onCreate() {
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_MTJ_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_MTJ_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)
        super.onCreate()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        // F.init runs last, after super.onCreate, so its resource, preference and display reads
        // see a fully set-up application.
        F.init(this)
    }
}
