/*
 * Reads this app's own version code and version name. Both getters go through one package manager
 * lookup of the running package, with no flags.
 */
package com.dallarel.common.util

import android.content.Context
import android.content.pm.PackageInfo

object VersionUtil {
    fun getVersionCode(context: Context): Int {
        return getPackageInfo(context).versionCode
    }

    fun getVersionName(context: Context): String {
        return getPackageInfo(context).versionName
    }

    private fun getPackageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
