/*
 * Presents a titled, bottom-sliding picker of DeclareCategory values and reports the chosen one to
 * a registered listener. The caller supplies the title, fills the picker through setData and
 * registers the listener. The picker reports each change through onSelect into
 * mSelectDeclareCategory, and tapping select hands that stored value on before the dialog closes.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.model.DeclareCategory
import com.dallarel.designtown.view.DeclareCategoryPickerView

class DeclareCategoryDialog(context: Context, title: String) : BaseDialog(context),
    View.OnClickListener,
    DeclareCategoryPickerView.onSelectListener {

    private var mTvTitle: TextView? = null
    private var mTitle: String = title
    private var mPvDeclareCategory: DeclareCategoryPickerView? = null
    private var mListener: OnDeclareCategorySelectedListener? = null
    /**
     * Starts null, so tapping select before setData or any picker change passes null to the
     * listener.
     */
    private var mSelectDeclareCategory: DeclareCategory? = null

    override fun getLayoutResID(): Int =
        R.layout.select_delcare_category_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_declare_category_tv_title)
        mTvTitle!!.text = mTitle
        mPvDeclareCategory = findViewById(R.id.select_declare_category_pv)
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(
            R.id.select_declare_category_tv_cancel,
            R.id.select_declare_category_tv_select
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        // Uses the picker found in initView, so initView must already have run or the !! throws.
        mPvDeclareCategory!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_declare_category_tv_select -> {
                mListener?.onDeclareCategorySelected(mSelectDeclareCategory)
            }
        }
        // Cancel matches no branch and only reaches dismiss, so the listener is never told about a
        // cancel.
        dismiss()
    }

    override fun onSelect(declareCategory: DeclareCategory?) {
        mSelectDeclareCategory = declareCategory
    }

    fun setData(data: List<DeclareCategory>) {
        // An empty list returns early and keeps the earlier picker data and choice; otherwise the
        // first item is preselected, e.g. [A, B] stores A until the picker reports B.
        if (data.isEmpty()) return
        mPvDeclareCategory!!.setData(data)
        mSelectDeclareCategory = data[0]
    }

    fun setOnDeclareCategorySelectedListener(listener: OnDeclareCategorySelectedListener) {
        mListener = listener
    }

    interface OnDeclareCategorySelectedListener {
        fun onDeclareCategorySelected(declareCategory: DeclareCategory?)
    }

}
