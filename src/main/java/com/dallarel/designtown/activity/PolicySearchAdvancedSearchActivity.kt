/*
 * Screen that filters policy search results by title keyword, publication date, article level and
 * validity status, and shows the results as a paged pull-to-refresh list. On start it requests the
 * filter options (SEARCH_GET_FILTER) and schedules an auto refresh, whose handler issues
 * SEARCH_LIST for page 1. Load-more raises mPage and requests the next page. initParams turns the
 * stored criteria and mPage into request parameters, and disposeResult fills the filter lists or
 * mSearchList and decides whether load-more stays enabled. Search and reset only change the stored
 * criteria and then go through autoRefresh, so each new query starts again at page 1.
 */
package com.dallarel.designtown.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.PolicySearchAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.dialog.SelectArticleFilterDialog
import com.dallarel.designtown.model.ArticleFilter
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.PolicySearch
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultArticleFilter
import com.dallarel.designtown.result.ResultPolicySearch
import com.dallarel.designtown.util.DateUtil
import com.dallarel.designtown.view.CustomDatePicker
import java.util.Calendar
import java.util.Date

/**
 * 类描述：政策搜索 高级搜索Activity
 */

class PolicySearchAdvancedSearchActivity : DataLoadActivity(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener {

    private var mEtTitle: EditText? = null
    private var mTvDate: TextView? = null
    private var mTvArticleLevel: TextView? = null
    private var mTvArticleValidStatus: TextView? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private var mRvSearch: RecyclerView? = null
    private var mSearchAdapter: PolicySearchAdapter? = null

    private var mDatePicker: CustomDatePicker? = null
    /**
     * Set only by the date picker as yyyy-MM-dd and cleared by reset(); it is sent as
     * published_time on every SEARCH_LIST request.
     */
    private var mSelectDate: String = ""
    /**
     * Together with mEndDate, passed to CustomDatePicker as the bounds of the range it offers.
     */
    private var mStartDate: String = "2008-01-01 00:00"
    private var mEndDate: String = "2028-01-01 00:00"
    /**
     * Filled from the SEARCH_GET_FILTER response with a "全部" entry of id 0 put first, then handed
     * to the selection dialogs; both lists stay empty until that response succeeds.
     */
    private var mArticleLevelFilter: MutableList<ArticleFilter> = ArrayList()
    private var mArticleValidStatusFilter: MutableList<ArticleFilter> = ArrayList()
    /**
     * Null until the user picks an entry; when set, initParams sends its id, or an empty value for
     * the id 0 entry.
     */
    private var mSelectedArticleLevel: ArticleFilter? = null
    private var mSelectedArticleValidStatus: ArticleFilter? = null

    /**
     * Shared with PolicySearchAdapter and changed in place, so the adapter shows new items after
     * notifyDataSetChangedHF().
     */
    private var mSearchList: ArrayList<PolicySearch> = ArrayList()

    /**
     * One-based page number; disposeResult also uses it to choose between refreshComplete and
     * loadMoreComplete and to decide whether to clear the list.
     */
    private var mPage: Int = 1
    /**
     * Read from the title field only when search is pressed, so refresh and load-more reuse the
     * last submitted keyword rather than the text currently typed.
     */
    private var mKeyword: String = ""


    override fun getLayoutResID(): Int {
        return R.layout.activity_policy_search_advanced_search
    }

    override fun init() {
        initView()
        setListener()
        loadData(API.SEARCH_GET_FILTER, false)
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtTitle = findViewById(R.id.policy_search_advanced_search_et_title)
        mTvDate = findViewById(R.id.policy_search_advanced_search_tv_date)
        mTvArticleLevel = findViewById(R.id.policy_search_advanced_search_tv_article_level)
        mTvArticleValidStatus = findViewById(R.id.policy_search_advanced_search_tv_article_valid_status)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // Load-more stays off until a SEARCH_LIST response decides otherwise in disposeResult.
        mPtrFrame!!.loadMoreEnable = false
        mRvSearch = findViewById(R.id.policy_search_rv_policy)
        mRvSearch!!.layoutManager = LinearLayoutManager(this)
        mSearchAdapter =  PolicySearchAdapter(this, mSearchList)
        mHfAdapter = RecyclerAdapterWithHF(mSearchAdapter!!)
        mRvSearch!!.adapter = mHfAdapter

        // autoRefresh runs onRefreshBegin, which requests the first page with empty criteria; it
        // is posted to run 150 ms later.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh()}, 150)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener() {
        val ids = intArrayOf(R.id.policy_search_advanced_search_et_title)
        for (id in ids) {
            // Makes the field focusable on touch; returning false lets normal touch handling, such
            // as placing the cursor, still run.
            findViewById<View>(id).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        mPtrFrame!!.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A refresh always restarts at page 1, so disposeResult replaces the list instead
                // of appending to it.
                mPage = 1
                loadData(API.SEARCH_LIST, false)
            }
        }
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is raised before the request; disposeResult lowers it again if no
                // response arrives.
                mPage++
                loadData(API.SEARCH_LIST, false)
            }

        })
        // The click position is used directly as an index into mSearchList.
        mHfAdapter!!.setOnItemClickListener(this)

        val clickIds = intArrayOf(R.id.btn_back, R.id.policy_search_advanced_search_tv_date, R.id.policy_search_advanced_search_tv_article_level,
            R.id.policy_search_advanced_search_tv_article_valid_status, R.id.policy_search_advanced_search_btn_search, R.id.policy_search_advanced_search_btn_reset)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.btn_back -> finish()
            R.id.policy_search_advanced_search_tv_date -> showDateSelectDialog()
            R.id.policy_search_advanced_search_tv_article_level -> showSelectArticleLevelDialog()
            R.id.policy_search_advanced_search_tv_article_valid_status -> showSelectArticleValidStatusDialog()
            R.id.policy_search_advanced_search_btn_search -> doSearch()
            R.id.policy_search_advanced_search_btn_reset -> reset()
        }
    }

    private fun showDateSelectDialog() {
        // The handler ignores a null calendar; otherwise the same yyyy-MM-dd text is both shown
        // and stored for the request.
        mDatePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(calendar: Calendar?) {
                if (calendar == null) {
                    return
                }
                mSelectDate = DateUtil.dateToString(calendar.time, "yyyy-MM-dd")
                mTvDate!!.text = mSelectDate
            }
        }, mStartDate, mEndDate)
        mDatePicker!!.showSpecificTime(false)
        mDatePicker!!.setIsLoop(false)
        mDatePicker!!.setDayIsLoop(false)
        mDatePicker!!.setMonIsLoop(false)
        // The picker opens on today's date.
        mDatePicker!!.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    private fun showSelectArticleLevelDialog() {
        val dialog = SelectArticleFilterDialog(this, "文件级别")
        dialog.setData(mArticleLevelFilter)
        // The label and selection change only for a non-null choice, so dismissing the dialog
        // keeps the previous filter.
        dialog.setOnArticleFilterListener(object : SelectArticleFilterDialog.OnArticleFilterListener {
            override fun onArticleFilter(articleFilter: ArticleFilter?) {
                if (articleFilter != null) {
                    mSelectedArticleLevel = articleFilter
                    mTvArticleLevel!!.text = articleFilter.name
                }
            }

        })
        // Stretches the dialog to the display width and pins it to the bottom of the screen.
        val lp = dialog.window.attributes
        lp.width = F.mDisplayWidth // 宽度
        dialog.window.attributes = lp
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun showSelectArticleValidStatusDialog() {
        val dialog = SelectArticleFilterDialog(this, "文件状态")
        dialog.setData(mArticleValidStatusFilter)
        // Same flow as the level dialog, but it updates the validity status selection.
        dialog.setOnArticleFilterListener(object : SelectArticleFilterDialog.OnArticleFilterListener {
            override fun onArticleFilter(articleFilter: ArticleFilter?) {
                if (articleFilter != null) {
                    mSelectedArticleValidStatus = articleFilter
                    mTvArticleValidStatus!!.text = articleFilter.name
                }
            }

        })
        val lp = dialog.window.attributes
        lp.width = F.mDisplayWidth // 宽度
        dialog.window.attributes = lp
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun doSearch() {
        mKeyword = mEtTitle!!.text.toString()
        // autoRefresh runs onRefreshBegin, which sets mPage back to 1 before requesting.
        mPtrFrame!!.autoRefresh()
    }

    /**
     * Clears every criterion and its label, then reloads the first page without filters.
     */
    private fun reset() {
        mEtTitle!!.setText("")
        mKeyword = ""

        mTvDate!!.text= ""
        mSelectDate = ""

        mTvArticleLevel!!.text= ""
        mSelectedArticleLevel = null

        mTvArticleValidStatus!!.text= ""
        mSelectedArticleValidStatus = null

        mPtrFrame!!.autoRefresh()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val policySearch = mSearchList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, policySearch.articleId)
        bundle.putString(Key.AB_TITLE, "政策检索")
        // Articles with an empty articleImage open the list-style detail screen and the rest open
        // the graphic detail screen; both receive the article id and the title "政策检索".
        switchActivity(if (TextUtils.isEmpty(policySearch.articleImage)) PolicyListArticleDetailActivity::class.java else PolicyGraphicArticleDetailActivity::class.java, bundle)
    }

    /**
     * Only SEARCH_LIST gets parameters. A filter the user never picked is left out, and the "全部"
     * entry is sent as an empty value; for example, a level with id 3 sends article_level=3.
     * published_time, keyword and page are always sent.
     */
    override fun initParams(param: MParam) {
        when(param.api) {
            API.SEARCH_LIST -> {
                if (mSelectedArticleLevel != null) {
                    param.addParam("article_level", if (mSelectedArticleLevel!!.id == 0L) "" else mSelectedArticleLevel!!.id)
                }
                if (mSelectedArticleValidStatus != null) {
                    param.addParam("article_valid_status", if (mSelectedArticleValidStatus!!.id == 0L) "" else mSelectedArticleValidStatus!!.id)
                }
                param.addParam("published_time", mSelectDate)
                param.addParam("keyword", mKeyword)
                param.addParam("page", mPage)
            }
            else -> {

            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Runs for both APIs, so the filter response, which arrives while mPage is 1, also calls
        // refreshComplete.
        if (mPage == 1) {
            mPtrFrame!!.refreshComplete()
        } else {
            mPtrFrame!!.loadMoreComplete(true)
        }
        // With no response body, only an error toast is shown; the list and the filter lists stay
        // as they were.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (api == API.SEARCH_LIST && mPage > 1) mPage--
            return
        }
        when(api) {
            API.SEARCH_GET_FILTER -> {
                // A body that arrives without a parsed Result is treated as a programming error
                // and throws.
                if (res == null) {
                    throw NullPointerException()
                }
                if (!res.isSuccess) {
                    return
                }
                // The body is parsed a second time into the typed result to get the filter lists.
                val result = fromJson(response, ResultArticleFilter::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data = result.data ?: return
                // The id 0 "全部" entry goes first so that picking it clears the filter in
                // initParams.
                mArticleLevelFilter.add(ArticleFilter(0, "全部"))
                mArticleLevelFilter.addAll(data.articleLevel)
                mArticleValidStatusFilter.add(ArticleFilter(0, "全部"))
                mArticleValidStatusFilter.addAll(data.articleValidStatus)
            }
            API.SEARCH_LIST -> {
                if (res == null) {
                    throw NullPointerException()
                }
                // On a server failure the message is shown, the list is emptied only for page 1,
                // and load-more is turned off.
                if (!res.isSuccess) {
                    showToast(res.msg)
                    if (mPage == 1) {
                        mSearchList.clear()
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.loadMoreEnable = false
                    return
                }

                val result = fromJson(response, ResultPolicySearch::class.java)
                // If the typed result fails, the method returns before clearing, so the old items
                // stay on screen.
                if (!result.isSuccess) {
                    return
                }
                if (mPage == 1) {
                    mSearchList.clear()
                }
                // A null data still notifies the adapter so that a list cleared for page 1 is
                // shown as empty.
                val data = result.data ?: return mHfAdapter!!.notifyDataSetChangedHF()
                if (data.list.isNotEmpty()) {
                    mSearchList.addAll(data.list)
                }
                mHfAdapter!!.notifyDataSetChangedHF()

                // Load-more stays on only when a page returns exactly 4 items; for example, 4
                // items keep it on and a later page of 3 turns it off.
                mPtrFrame!!.loadMoreEnable = data.list.size == 4
            }
            else -> {

            }
        }
    }
}
