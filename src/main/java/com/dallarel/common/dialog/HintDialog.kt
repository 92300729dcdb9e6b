/*
 * Shows a message with one OK button: the screen sets the text with setMessage and a listener,
 * then shows it with a fade-in. A click on the button closes the dialog and then calls onHint.
 */
package com.dallarel.common.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dallarel.common.R
import com.dallarel.common.dialog.effects.EffectsType

/**
 * A message with one OK button. Only the button closes it, so the listener always hears about it.
 */
class HintDialog(context: Context?) : BaseDialog(context!!), View.OnClickListener {

    private var mTvMessage: TextView? = null
    private var mListener: OnHintListener? = null

    override fun getLayoutResID(): Int = R.layout.common_hint_dialog

    override fun initEffectsType(): EffectsType? = EffectsType.FadeIn

    override fun initView() {
        mainView = findViewById(R.id.common_hint_main)
        mTvMessage = findViewById(R.id.common_hint_tv_message)
    }

    override fun setListener() {
        // super is not called, so the base's close-on-outside-tap is never set; with cancelling
        // off, neither back nor an outside tap closes the dialog.
        setCancelable(false)
        findViewById<View>(R.id.common_hint_btn_ok).setOnClickListener(this)
    }

    fun setMessage(message: String) {
        // The base constructor has already run initView, so this may be called before show.
        mTvMessage!!.text = message
    }

    fun setOnHintListener(listener: OnHintListener) {
        mListener = listener
    }

    override fun onClick(v: View?) {
        // Dismissing first means the dialog is already closed when onHint runs.
        dismiss()
        mListener?.onHint()
    }
}
