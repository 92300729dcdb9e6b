/*
 * Shows a short toast in the centre of the screen, built from a layout that holds an image and a
 * text, both given as resource ids. A null context shows nothing.
 */
package com.dallarel.common.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dallarel.common.R

/**
 * Centred toasts with an icon above the text.
 */
object MyToast {

    @Suppress("DEPRECATION")
    fun showImgAndTextToast(context: Context?, imgResId: Int, textResId: Int) {
        val ctx = context ?: return
        val view = View.inflate(ctx, R.layout.common_img_text_toast, null)
        view.findViewById<ImageView>(R.id.common_toast_img).setImageResource(imgResId)
        view.findViewById<TextView>(R.id.common_toast_tv_text).setText(textResId)
        val toast = Toast(ctx)
        // Giving the toast a custom view is the deprecated call the suppression above covers.
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
