/*
 * Shows the user's questions for a status from the arguments, in a list that supports both
 * pull-to-refresh and load-more paging. mPage ties the parts together. A refresh resets it to 1
 * and load-more increments it before calling loadData, and initParams sends it as "page".
 * disposeResult reads it to choose which indicator to end, whether to replace or append rows, and
 * whether to roll back after a failure. After each successful page, load-more stays enabled only
 * while fewer rows are held than the server's count.
 */
package com.dallarel.designtown.fragment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.QuestionSecAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.Question
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultQuestionListSec

class MyQuestionsFragment : DataLoadFragment() {

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvQuestion: RecyclerView? = null
    private var mQuestionAdapter: QuestionSecAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private val mQuestionList = ArrayList<Question>()
    private var mStatus = 0
    /**
     * This is the page of the request in flight or the last one made; disposeResult relies on it
     * still matching that request.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.fragment_my_questions

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }


    private fun loadExtraData() {
        arguments?.let {
            mStatus = it.getInt(Key.STATUS, 0)
        }
    }

    /**
     * Whether load-more is enabled is not set here; disposeResult sets it after each successful
     * reply.
     */
    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvQuestion = findViewById(R.id.my_questions_rv_questions) as RecyclerView
        mRvQuestion!!.layoutManager = LinearLayoutManager(mContext)
        val divider = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.divider_rv_divider)!!)
        mRvQuestion!!.addItemDecoration(divider)

        mQuestionAdapter = QuestionSecAdapter(mContext!!, mQuestionList)
        mHfAdapter = RecyclerAdapterWithHF(mQuestionAdapter!!)
        mRvQuestion!!.adapter = mHfAdapter

        mPtrFrame!!.postDelayed({
            mPtrFrame!!.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Reset before loading so initParams sends page 1 and disposeResult replaces the
                // list rather than appending.
                mPage = 1
                loadData(API.GET_QUESTION_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // For example, after page 1 this sends page 2, and its rows are appended to the
                // list.
                mPage++
                loadData(API.GET_QUESTION_LIST, false)
            }
        })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_QUESTION_LIST -> {
                param.addParam("status", mStatus)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }


    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Ends the refresh (page 1) or load-more indicator before any early return.
        if (mPage == 1) mPtrFrame!!.refreshComplete() else mPtrFrame!!.loadMoreComplete(true)
        if (null == response) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }

        when (api) {
            API.GET_QUESTION_LIST -> {
                // On a non-success result, page 1 empties the list while later pages keep their
                // rows, and mPage stays advanced. Load-more is switched off either way, so only a
                // refresh loads again.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    //刷新不成功，需清空列表数据
                    if (mPage == 1) mQuestionList.clear()
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }

                // A typed parse that fails, or null data, returns without notifying the adapter
                // and leaves the load-more setting from the last success.
                val questionList = fromJson(response, ResultQuestionListSec::class.java)
                if (!questionList.isSuccess) {
                    return
                }

                val data = questionList.data ?: return

                // Page 1 replaces the rows; any later page appends to them.
                if (mPage == 1) mQuestionList.clear()
                val list = data.list
                if (!list.isEmpty()) {
                    mQuestionList.addAll(list)
                }

                mHfAdapter!!.notifyDataSetChangedHF()

                // For example, with count 25 and 10 rows per page, load-more is on after pages 1
                // and 2 (10 and 20 rows) and off after page 3 (25 rows).
                mPtrFrame!!.setLoadMoreEnable(mQuestionList.size < data.count)
            }
            else -> {}
        }
    }
}
