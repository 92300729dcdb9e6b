/*
 * Shows an untitled, bottom-sliding picker of CompanyIndustry values and reports the chosen one
 * through OnSelectCompanyIndustryListener. setData loads the picker and defaults the choice to its
 * first entry, the picker's onSelect callback keeps the choice current, and the select button
 * passes it on. Either button then dismisses the dialog.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.CompanyIndustry
import com.dallarel.designtown.view.CompanyIndustryPickerView

class SelectCompanyIndustryDialog(context: Context) : BaseDialog(context), View.OnClickListener,
    CompanyIndustryPickerView.onSelectListener {

    private var mPvCompanyIndustry: CompanyIndustryPickerView? = null
    private var mListener: OnSelectCompanyIndustryListener? = null
    /**
     * Stays null until setData or a picker change, which is what select sends in that case.
     */
    private var mSelectCompanyIndustry: CompanyIndustry? = null

    override fun getLayoutResID(): Int = R.layout.select_company_industry_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCompanyIndustry = findViewById(R.id.select_company_industry_pv)
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(
            R.id.select_company_industry_tv_cancel,
            R.id.select_company_industry_tv_select
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        // initView must have assigned the picker already, or this !! throws.
        mPvCompanyIndustry!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_company_industry_tv_select -> {
                mListener?.onSelectCompanyIndustry(mSelectCompanyIndustry)
            }
        }
        // Reached by both buttons, so cancel closes without notifying.
        dismiss()
    }

    override fun onSelect(companyIndustry: CompanyIndustry?) {
        mSelectCompanyIndustry = companyIndustry
    }

    fun setData(data: List<CompanyIndustry>) {
        // Requires a non-empty list because data[0] is read; for [P, Q] the choice starts as P.
        mPvCompanyIndustry!!.setData(data)
        mSelectCompanyIndustry = data[0]
    }

    fun setOnSelectCompanyIndustryListener(listener: OnSelectCompanyIndustryListener) {
        mListener = listener
    }

    interface OnSelectCompanyIndustryListener {
        fun onSelectCompanyIndustry(companyIndustry: CompanyIndustry?)
    }

}
