/*
 * Asks the user to choose between two actions: the screen sets the message and both button labels,
 * from resource ids or strings, and a listener, then shows it with a fade-in. A click on either
 * button dismisses the dialog and then calls onLeftClick or onRightClick, chosen by which view was
 * clicked.
 */
package com.dallarel.common.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dallarel.common.R
import com.dallarel.common.dialog.effects.EffectsType

/**
 * A message with a left and a right button; either button closes it and tells the listener.
 */
class NewAlertDialog(context: Context?) : BaseDialog(context!!), View.OnClickListener {

    private var mTvMessage: TextView? = null
    private var mBtnLeft: TextView? = null
    private var mBtnRight: TextView? = null
    private var mListener: OnNewClickListener? = null

    override fun getLayoutResID(): Int = R.layout.common_alert_dialog

    override fun initEffectsType(): EffectsType? = EffectsType.FadeIn

    override fun initView() {
        mainView = findViewById(R.id.common_alert_main)
        mTvMessage = findViewById(R.id.common_alert_tv_message)
        mBtnLeft = findViewById(R.id.common_alert_btn_left)
        mBtnRight = findViewById(R.id.common_alert_btn_right)
    }

    override fun setListener() {
        // Keeps the base's close-on-outside-tap; a close that way calls neither listener method.
        super.setListener()
        // The base constructor runs initView just before this, so both buttons are already found
        // here.
        mBtnLeft!!.setOnClickListener(this)
        mBtnRight!!.setOnClickListener(this)
    }

    fun setMessage(resId: Int) {
        mTvMessage!!.setText(resId)
    }

    fun setMessage(message: String) {
        mTvMessage!!.text = message
    }

    fun setLeftButton(resId: Int) {
        mBtnLeft!!.setText(resId)
    }

    fun setLeftButton(text: String) {
        mBtnLeft!!.text = text
    }

    fun setRightButton(resId: Int) {
        mBtnRight!!.setText(resId)
    }

    fun setRightButton(text: String) {
        mBtnRight!!.text = text
    }

    fun setOnNewClickListener(listener: OnNewClickListener) {
        mListener = listener
    }

    override fun onClick(v: View?) {
        dismiss()
        // An identity check against the left button; any other view, here the right button, counts
        // as a right click.
        if (v === mBtnLeft) mListener?.onLeftClick() else mListener?.onRightClick()
    }
}
