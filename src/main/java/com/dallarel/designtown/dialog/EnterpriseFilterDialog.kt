/*
 * Shows a titled picker of EnterpriseFilter values that slides in from the bottom and passes the
 * chosen filter to an OnEnterpriseFilterListener. setData loads the picker and preselects its
 * first entry, onSelect overwrites that choice on every picker change, and the select button
 * forwards the latest stored value. Both buttons close the dialog afterwards.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.model.EnterpriseFilter
import com.dallarel.designtown.view.EnterpriseFilterPickerView

class EnterpriseFilterDialog(context: Context, title: String) : BaseDialog(context),
    View.OnClickListener,
    EnterpriseFilterPickerView.onSelectListener {

    private var mTvTitle: TextView? = null
    private var mTitle: String = title
    private var mPvEnterpriseFilter: EnterpriseFilterPickerView? = null
    private var mListener: OnEnterpriseFilterListener? = null
    /**
     * Holds the latest choice; it is null until setData or onSelect assigns it.
     */
    private var mSelectEnterpriseFilter: EnterpriseFilter? = null

    override fun getLayoutResID(): Int = R.layout.select_enterprise_filter_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.enterprise_filter_tv_title)
        mTvTitle!!.text = mTitle
        mPvEnterpriseFilter = findViewById(R.id.select_enterprise_filter_pv)
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(
            R.id.select_enterprise_filter_tv_cancel,
            R.id.select_enterprise_filter_tv_select
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        // The picker must already have been looked up by initView, otherwise this !! throws.
        mPvEnterpriseFilter!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_enterprise_filter_tv_select -> {
                // A missing listener makes this a no-op, and the dialog still closes below.
                mListener?.onEnterpriseFilter(mSelectEnterpriseFilter)
            }
        }
        dismiss()
    }

    override fun onSelect(enterpriseFilter: EnterpriseFilter?) {
        mSelectEnterpriseFilter = enterpriseFilter
    }

    fun setData(data: List<EnterpriseFilter>) {
        // With an empty list nothing changes; with [X, Y] the picker gets both and X is stored as
        // the choice.
        if (data.isEmpty()) return
        mPvEnterpriseFilter!!.setData(data)
        mSelectEnterpriseFilter = data[0]
    }

    fun setOnEnterpriseFilterListener(listener: OnEnterpriseFilterListener) {
        mListener = listener
    }

    interface OnEnterpriseFilterListener {
        fun onEnterpriseFilter(enterpriseFilter: EnterpriseFilter?)
    }

}
