/*
 * Offers male, female and cancel buttons in a bottom-sliding dialog and maps the two gender
 * buttons to Gender values for an OnGenderSelectListener. Every tap closes the dialog, and only
 * the gender buttons notify.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Gender

class GenderSelectDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnGenderSelectListener? = null

    override fun getLayoutResID(): Int = R.layout.gender_select_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()

        intArrayOf(
            R.id.gender_select_btn_male,
            R.id.gender_select_btn_female,
            R.id.gender_select_btn_cancel
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.gender_select_btn_male -> {
                // The listener runs before dismiss, and a null listener skips the call.
                mListener?.onSelectGender(Gender.MALE)
            }

            R.id.gender_select_btn_female -> {
                mListener?.onSelectGender(Gender.FEMALE)
            }
        }
        // Cancel falls through the when, so it only closes the dialog.
        dismiss()
    }

    fun setOnGenderSelectListener(listener: OnGenderSelectListener) {
        mListener = listener
    }

    interface OnGenderSelectListener {
        fun onSelectGender(gender: Gender)
    }

}
