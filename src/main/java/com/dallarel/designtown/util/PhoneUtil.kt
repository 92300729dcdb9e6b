package com.dallarel.designtown.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Phone helpers. call places the call directly, so CALL_PHONE must be granted first.
 */
object PhoneUtil {

    fun call(context: Context?, number: String) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        // Started from an application context, the call needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
