/*
 * Lets the user pick a CompanyRegisteredAge in a bottom-sliding dialog and delivers the pick to
 * one listener when the select button is tapped. The picker pushes each change into
 * mSelectCompanyRegisteredAge through onSelect, and that field is read only in onClick. The picker
 * is looked up in initView, which therefore has to run before setListener or setData. Both of
 * those dereference it with !!.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.CompanyRegisteredAge
import com.dallarel.designtown.view.CompanyRegisteredAgePickerView

class SelectCompanyRegisteredAgeDialog(context: Context) : BaseDialog(context), View.OnClickListener,
    CompanyRegisteredAgePickerView.onSelectListener {

    private var mPvCompanyRegisteredAge: CompanyRegisteredAgePickerView? = null
    /**
     * Stays null until setData or a picker change sets it. A null here is what the listener gets
     * on confirm.
     */
    private var mSelectCompanyRegisteredAge: CompanyRegisteredAge? = null
    private var mListener: OnSelectCompanyRegisteredAgeListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window!!.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCompanyRegisteredAge = findViewById(R.id.select_company_registered_age_pv)
    }

    override fun setListener() {
        super.setListener()

        val viewIds = intArrayOf(
            R.id.select_company_registered_age_tv_cancel,
            R.id.select_company_registered_age_tv_select
        )
        for (v_id in viewIds) {
            findViewById<View>(v_id).setOnClickListener(this)
        }
        // Routes picker changes back to this dialog's onSelect.
        mPvCompanyRegisteredAge!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        // Only the select button notifies the listener. Cancel just closes. A null view throws at
        // v!!.
        if (v!!.id == R.id.select_company_registered_age_tv_select) {
            mListener?.onSelectCompanyRegisteredAge(mSelectCompanyRegisteredAge)
        }
        dismiss()
    }

    override fun onSelect(registeredAge: CompanyRegisteredAge?) {
        mSelectCompanyRegisteredAge = registeredAge
    }

    fun setData(data: List<CompanyRegisteredAge>) {
        mPvCompanyRegisteredAge!!.setData(data)
        // Defaults the selection to the first entry so an untouched picker still confirms a value.
        // An empty list throws IndexOutOfBoundsException here.
        mSelectCompanyRegisteredAge = data[0]
    }

    fun setOnSelectCompanyRegisteredAgeListener(listener: OnSelectCompanyRegisteredAgeListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_company_registered_age_dialog
    }

    override fun initEffectsType(): EffectsType? = null

    interface OnSelectCompanyRegisteredAgeListener {
        fun onSelectCompanyRegisteredAge(companyRegisteredAge: CompanyRegisteredAge?)
    }

}
