/*
 * Lets the user pick an ArticleFilter from a titled, bottom-sliding picker and forwards the choice
 * to an OnArticleFilterListener. setData fills the picker and takes the first entry as the
 * default, onSelect replaces it as the picker moves, and select sends the stored value. Cancel and
 * select both end in dismiss.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R
import com.dallarel.designtown.model.ArticleFilter
import com.dallarel.designtown.view.ArticleFilterPickerView

class SelectArticleFilterDialog(context: Context, title: String) : BaseDialog(context), View.OnClickListener,
    ArticleFilterPickerView.onSelectListener {

    private var mTitle: String = title
    private var mTvTitle: TextView? = null
    private var mPvArticleFilter: ArticleFilterPickerView? = null
    private var mListener: OnArticleFilterListener? = null
    /**
     * Null until setData runs, so select before then sends null.
     */
    private var mSelectArticleFilter: ArticleFilter? = null

    override fun getLayoutResID(): Int = R.layout.select_article_filter_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_article_filter_tv_title)
        mTvTitle!!.text = mTitle
        mPvArticleFilter = findViewById(R.id.select_article_filter_pv)
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(
            R.id.select_article_filter_tv_cancel,
            R.id.select_article_filter_tv_select
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        // Depends on initView having found the picker first, since the !! would otherwise throw.
        mPvArticleFilter!!.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_article_filter_tv_select -> {
                // Sends whatever onSelect or setData stored last; cancel skips this and only
                // dismisses.
                mListener?.onArticleFilter(mSelectArticleFilter)
            }
        }
        dismiss()
    }

    override fun onSelect(articleFilter: ArticleFilter?) {
        mSelectArticleFilter = articleFilter
    }

    fun setData(data: List<ArticleFilter>) {
        // data must be non-empty: the picker receives it first, then data[0] throws
        // IndexOutOfBoundsException on an empty list.
        mPvArticleFilter!!.setData(data)
        mSelectArticleFilter = data[0]
    }

    fun setOnArticleFilterListener(listener: OnArticleFilterListener) {
        mListener = listener
    }

    interface OnArticleFilterListener {
        fun onArticleFilter(articleFilter: ArticleFilter?)
    }

}
