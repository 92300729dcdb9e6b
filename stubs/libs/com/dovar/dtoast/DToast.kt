// Stand-in for the DToast library: only the members this app calls, handing on to android.widget.Toast.
package com.dovar.dtoast

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

/** A toast built around a custom view: make(context).setView(..).setText(..).show(). */
class DToast private constructor(private val mContext: Context) {

    private var mView: View? = null
    private var mGravity = -1
    private var mX = 0
    private var mY = 0

    fun setView(view: View): DToast {
        mView = view
        return this
    }

    /** Sets the text of the TextView [id] inside the view given to setView. */
    fun setText(id: Int, text: String): DToast {
        mView?.findViewById<TextView>(id)?.text = text
        return this
    }

    fun setGravity(gravity: Int, x: Int, y: Int): DToast {
        mGravity = gravity
        mX = x
        mY = y
        return this
    }

    @Suppress("DEPRECATION")
    fun show() {
        val toast = Toast(mContext)
        toast.view = mView
        toast.duration = Toast.LENGTH_SHORT
        if (mGravity != -1) toast.setGravity(mGravity, mX, mY)
        toast.show()
    }

    companion object {
        @JvmStatic
        fun make(context: Context?): DToast = DToast(context!!)
    }
}
