/*
 * Lets the user search policy graphic articles by title keyword and publication date, and shows
 * the results in a pull-to-refresh list that pages with load-more. The search button stores the
 * keyword and calls autoRefresh. The refresh handler resets mPage to 1 and requests the search
 * API, and load-more requests the next page. initParams sends mKeyword, mSelectDate and mPage, so
 * these must be set before each load. disposeResult stops the matching indicator, replaces or
 * extends mGraphicList (the list the adapter shows), and enables load-more only while fewer items
 * are held than the server's count.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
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
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.PolicyGraphicAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.PolicyGraphic
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultPolicyGraphicList
import com.dallarel.designtown.util.DateUtil
import com.dallarel.designtown.view.CustomDatePicker

import java.util.Calendar
import java.util.Date

/**
 *  政策图解高级搜索页
 */
class PolicyGraphicAdvancedSearchActivity : DataLoadActivity(), View.OnClickListener,
        RecyclerAdapterWithHF.OnItemClickListener {

    private var mEtTitle: EditText? = null
    private var mTvDate: TextView? = null
    private var mRvGraphic: RecyclerView? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mGraphicAdapter: PolicyGraphicAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    /**
     * This same instance is handed to the adapter in initView, so results are changed in place
     * with clear and addAll.
     */
    private var mGraphicList: ArrayList<PolicyGraphic> = ArrayList()
    /**
     * 1-based page number; 1 also tells disposeResult to clear the list and stop the refresh
     * indicator instead of load-more.
     */
    private var mPage: Int = 1
    private var mKeyword: String = ""
    private var mDatePicker: CustomDatePicker? = null
    /**
     * Bounds for the range the date picker offers.
     */
    private var mStartDate: String = "2008-01-01 00:00"
    private var mEndDate: String = "2028-01-01 00:00"
    /**
     * Stays empty until a date is picked, then holds it as yyyy-MM-dd (for example 2020-03-05),
     * and is sent as published_time.
     */
    private var mSelectDate: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_policy_graphic_advanced_search
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtTitle = findViewById(R.id.policy_graphic_advanced_search_et_title)
        mTvDate = findViewById(R.id.policy_graphic_advanced_search_tv_date)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // Load-more stays off until a result shows that more items remain.
        mPtrFrame!!.setLoadMoreEnable(false)
        mRvGraphic = findViewById(R.id.policy_graphic_rv_policy)
        mRvGraphic!!.layoutManager = LinearLayoutManager(this)
        mGraphicAdapter = PolicyGraphicAdapter(this, mGraphicList)
        mHfAdapter = RecyclerAdapterWithHF(mGraphicAdapter!!)
        mRvGraphic!!.adapter = mHfAdapter

        // Posted to the frame with a 150 ms delay rather than called directly, so the first search
        // starts after init has returned.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150L)
    }

    private fun setListener() {
        val touchIds: IntArray = intArrayOf(
                R.id.policy_graphic_advanced_search_et_title
        )
        for (id in touchIds) {
            // Makes the title field focusable only once it is touched; returning false lets the
            // view still handle the touch.
            findViewById<View>(id).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Reset before loading so initParams asks for page 1 and disposeResult clears the
                // old results.
                mPage = 1
                loadData(API.GET_ZCTJ_SEARCH_ARTICLE_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Incremented before the request; disposeResult undoes this when the response is
                // null.
                mPage++
                loadData(API.GET_ZCTJ_SEARCH_ARTICLE_LIST, false)
            }
        })
        mHfAdapter!!.setOnItemClickListener(this)

        val clickIds: IntArray = intArrayOf(
                R.id.btn_back, R.id.policy_graphic_advanced_search_tv_date,
                R.id.policy_graphic_advanced_search_btn_search
        )
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.policy_graphic_advanced_search_btn_search -> {
                doSearch()
            }
            R.id.policy_graphic_advanced_search_tv_date -> {
                showDateSelectDialog()
            }
        }
    }

    private fun doSearch() {
        // The keyword is read only here, so text typed without pressing search is not sent on a
        // later load-more.
        mKeyword = mEtTitle!!.text.toString()
        mPtrFrame!!.autoRefresh()
    }

    private fun showDateSelectDialog() {
        mDatePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(calendarSelected: Calendar?) {
                if (calendarSelected == null) return
                // For example, picking 5 March 2020 stores and shows "2020-03-05"; it takes effect
                // on the next search, not at once.
                mSelectDate = DateUtil.dateToString(calendarSelected.time, "yyyy-MM-dd")
                mTvDate!!.text = mSelectDate
            }
        }, mStartDate, mEndDate)
        mDatePicker!!.showSpecificTime(false)
        mDatePicker!!.setIsLoop(false)
        mDatePicker!!.setDayIsLoop(false)
        mDatePicker!!.setMonIsLoop(false)
        // The picker opens on today's date.
        val now: String = DateUtil.dateToString(Date(), "yyyy-MM-dd")
        mDatePicker!!.show(now)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The position is used directly as the index into mGraphicList.
        val graphic = mGraphicList[position]
        val bundle: Bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, graphic.articleId)
        bundle.putString(Key.AB_TITLE, "政策图解")
        switchActivity(PolicyGraphicArticleDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_ZCTJ_SEARCH_ARTICLE_LIST -> {
                param.addParam("keyword", mKeyword)
                // The article level is always sent empty.
                param.addParam("article_level", "")
                param.addParam("published_time", mSelectDate)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The page number decides which indicator to stop: refresh for page 1, load-more
        // otherwise.
        if (mPage == 1) {
            mPtrFrame!!.refreshComplete()
        } else {
            mPtrFrame!!.loadMoreComplete(true)
        }
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }

        when (api) {
            API.GET_ZCTJ_SEARCH_ARTICLE_LIST -> {
                // On a failed result the message is shown, page 1 is emptied, and load-more is
                // turned off; mPage is not rolled back here.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    if (mPage == 1) {
                        mGraphicList.clear()
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }
                val resultPolicyList = fromJson(response, ResultPolicyGraphicList::class.java)
                if (!resultPolicyList.isSuccess) return
                if (mPage == 1) {
                    mGraphicList.clear()
                }
                // When there is no data, the adapter is still notified, so a cleared first page
                // shows as empty and the load-more state is left as it was.
                val resultData = resultPolicyList.data ?: return mHfAdapter!!.notifyDataSetChangedHF()
                if (resultData.list.isNotEmpty()) {
                    mGraphicList.addAll(resultData.list)
                }
                mHfAdapter!!.notifyDataSetChangedHF()
                // Example: count 25 with 20 held enables load-more; page 2 adding 5 makes 25 and
                // turns it off.
                mPtrFrame!!.setLoadMoreEnable(mGraphicList.size < resultData.count)
            }
            else -> {}
        }
    }
}
