/*
 * Lets the user choose a CompanyManageModel in an untitled, bottom-sliding picker and delivers it
 * to OnSelectCompanyManageModelListener. setData fills the picker and preselects the first value,
 * onSelect records each later picker change, and the select button hands the recorded value to the
 * listener. Both buttons close the dialog.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.CompanyManageModel
import com.dallarel.designtown.view.CompanyManageModelPickerView

class SelectCompanyManageModelDialog(context: Context) : BaseDialog(context), View.OnClickListener,
    CompanyManageModelPickerView.onSelectListener {

    private var mPvCompanyManageModel: CompanyManageModelPickerView? = null
    private var mListener: OnSelectCompanyManageModelListener? = null
    /**
     * Null before setData or any picker change, so an early select reports null.
     */
    private var mSelectCompanyManageModel: CompanyManageModel? = null

    override fun getLayoutResID(): Int = R.layout.select_company_manage_model_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvCompanyManageModel = findViewById(R.id.select_company_manage_model_pv)
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(
            R.id.select_company_manage_model_tv_cancel,
            R.id.select_company_manage_model_tv_select
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        // The picker comes from initView; calling this before initView would make the !! throw.
        mPvCompanyManageModel!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_company_manage_model_tv_select -> {
                // The listener is optional; without one the tap only closes the dialog.
                mListener?.onSelectCompanyManageModel(mSelectCompanyManageModel)
            }
        }
        dismiss()
    }

    override fun onSelect(companyManageModel: CompanyManageModel?) {
        mSelectCompanyManageModel = companyManageModel
    }

    fun setData(data: List<CompanyManageModel>) {
        // An empty list makes data[0] throw after the picker is loaded; for [M, N] the stored
        // choice begins as M.
        mPvCompanyManageModel!!.setData(data)
        mSelectCompanyManageModel = data[0]
    }

    fun setOnSelectCompanyManageModelListener(listener: OnSelectCompanyManageModelListener) {
        mListener = listener
    }

    interface OnSelectCompanyManageModelListener {
        fun onSelectCompanyManageModel(companyManageModel: CompanyManageModel?)
    }

}
