/*
 * Shows short toasts through one shared Toast built on the application context. Later calls change
 * that toast's text and show it again instead of creating a new one.
 */
package com.dallarel.common.util

import android.content.Context
import android.widget.Toast

object MToast {
    private var toast: Toast? = null

    fun showText(context: Context, resId: Int) {
        val text: String = context.getString(resId)
        showText(context, text)
    }

    fun showText(context: Context, text: String) {
        if (toast == null) {
            toast = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(text)
        }
        toast!!.show()
    }
}
