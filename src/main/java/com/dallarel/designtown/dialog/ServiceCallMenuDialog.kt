/*
 * Shows a bottom-sliding menu of call, copy and add-to-book actions plus cancel, and forwards the
 * tapped action to one listener. Every button, cancel included, closes the dialog after any
 * callback. Without a listener set, taps only dismiss.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R

class ServiceCallMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnServiceCallMenuActionListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window!!.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()

        // All four buttons share this dialog as click handler, and onClick tells them apart by
        // view id.
        val viewIds = intArrayOf(
            R.id.service_call_menu_btn_call,
            R.id.service_call_menu_btn_copy,
            R.id.service_call_menu_btn_add_to_book,
            R.id.service_call_menu_btn_cancel
        )
        for (v_id in viewIds) {
            findViewById<View>(v_id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Cancel matches no branch, so it falls through to dismiss. A null view throws at v!!.
        when (v!!.id) {
            R.id.service_call_menu_btn_add_to_book -> mListener?.onPhoneAddToBook()
            R.id.service_call_menu_btn_call -> mListener?.onServiceCall()
            R.id.service_call_menu_btn_copy -> mListener?.onPhoneCopy()
        }
        // Runs after the callback, so the listener is invoked while the dialog is still showing.
        dismiss()
    }

    fun setOnServiceCallMenuActionListener(listener: OnServiceCallMenuActionListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.service_call_menu_dialog
    }

    override fun initEffectsType(): EffectsType? = null

    interface OnServiceCallMenuActionListener {
        fun onServiceCall()
        fun onPhoneCopy()
        fun onPhoneAddToBook()
    }

}
