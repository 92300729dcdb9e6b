/*
 * Shows a picker of CompanyNature values in a dialog that slides in from the bottom, and passes
 * the chosen value to one registered listener. The picker reports each change through onSelect,
 * which only records it; the listener hears nothing until the select button is tapped. Both
 * buttons close the dialog. initView must run before setListener or setData, because both
 * dereference the picker with !!.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.CompanyNature
import com.dallarel.designtown.view.CompanyNaturePickerView

class SelectCompanyNatureDialog(context: Context) : BaseDialog(context), View.OnClickListener,
    CompanyNaturePickerView.onSelectListener {

    private var mPvCompanyNature: CompanyNaturePickerView? = null
    /**
     * Latest picked value. It is null until setData or the picker sets it, and the listener
     * receives whatever is held at confirm time, null included.
     */
    private var mSelectCompanyNature: CompanyNature? = null
    private var mListener: OnSelectCompanyNatureListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window!!.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCompanyNature = findViewById(R.id.select_company_nature_pv)
    }

    override fun setListener() {
        super.setListener()

        val viewIds = intArrayOf(
            R.id.select_company_nature_tv_cancel,
            R.id.select_company_nature_tv_select
        )
        for (v_id in viewIds) {
            findViewById<View>(v_id).setOnClickListener(this)
        }
        mPvCompanyNature!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        // Cancel skips the callback and only dismisses. A null view throws here.
        if (v!!.id == R.id.select_company_nature_tv_select) {
            mListener?.onSelectCompanyNature(mSelectCompanyNature)
        }
        dismiss()
    }

    override fun onSelect(companyNature: CompanyNature?) {
        mSelectCompanyNature = companyNature
    }

    fun setData(data: List<CompanyNature>) {
        mPvCompanyNature!!.setData(data)
        // Preselects the first entry, so confirming without touching the picker still delivers a
        // value. An empty list throws IndexOutOfBoundsException.
        mSelectCompanyNature = data[0]
    }

    fun setOnSelectCompanyNatureListener(listener: OnSelectCompanyNatureListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_company_nature_dialog
    }

    override fun initEffectsType(): EffectsType? = null

    interface OnSelectCompanyNatureListener {
        fun onSelectCompanyNature(companyNature: CompanyNature?)
    }

}
