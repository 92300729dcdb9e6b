package com.dallarel.common.util

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * android.util.Log wrapper that can be switched off for release builds.
 */
object L {

    private const val TAG = "L"
    private var mEnabled = true

    fun enableLogging() {
        mEnabled = true
    }

    fun disableLogging() {
        mEnabled = false
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        if (mEnabled) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (mEnabled) Log.e(tag, msg)
    }

    /** Logs a JSON text indented; anything that is not JSON is logged as it is. */
    fun json(json: String) {
        if (!mEnabled) return
        val text = json.trim()
        val pretty = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: Exception) {
            text
        }
        Log.d(TAG, pretty)
    }
}
