/*
 * Shows a hint dialog whose only wired control is one acknowledge button; tapping it closes the
 * dialog and reports nothing back to the caller.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R

class ConsultServiceHintDialog(context: Context) : BaseDialog(context),
    View.OnClickListener {

    override fun getLayoutResID(): Int =
        R.layout.consult_service_hint_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
    }

    override fun setListener() {
        super.setListener()
        // Each id in this array is routed to onClick below; an id absent from the layout would
        // make the listener call throw.
        intArrayOf(
            R.id.consult_service_hint_btn_i_know
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
    }


    override fun onClick(p0: View?) {
        // Ids other than the acknowledge button match no branch and do nothing.
        when (p0!!.id) {
            R.id.consult_service_hint_btn_i_know -> {
                dismiss()
            }
        }
    }

}
