/*
 * Shows a paged, pull-to-refresh list of questions for one category, loaded from the search API.
 * The category id comes from the fragment arguments. The keyword arrives through a QuestionSearch
 * event on EventBus, which starts a refresh only when the event's category matches this
 * fragment's. A refresh sets the page to 1 and a load-more increments it, and both call loadData;
 * initParams then adds the keyword, category and page. disposeResult stops the running indicator,
 * replaces the list on page 1 or appends later pages, and keeps load-more on only while fewer
 * items are held than the server's total.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle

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
import com.dallarel.designtown.model.QuestionListSearchEvent
import com.dallarel.designtown.model.QuestionSearch
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultQuestionListSec

import de.greenrobot.event.EventBus

class QuestionListFragment : DataLoadFragment() {

    /**
     * Serves both pull-to-refresh and load-more, so disposeResult must end whichever of the two is
     * running.
     */
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvQuestion: RecyclerView? = null

    //问题列表
    private val mQuestionList = ArrayList<Question>()
    //分级分类的标签id
    private var mCategoryId: Long = 0
    //页码
    private var mPage: Int = 1
    //搜索的关键字
    private var mKeyword: String = ""

    /**
     * Renders mQuestionList directly, but the RecyclerView is given the header/footer wrapper, so
     * changes are announced through notifyDataSetChangedHF.
     */
    private var mQuestionAdapter: QuestionSecAdapter? = null
    //支持添加HF视图的adapter
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_question_list
    }

    /**
     * initView must run before setListener, because setListener dereferences mPtrFrame, which
     * initView assigns.
     */
    override fun init() {
        loadExtraData()

        initView()

        setListener()
    }

    private fun loadExtraData() {
        val bundle = arguments
        if (bundle != null) {
            // A missing key yields 0, which is treated as "no category" both here and in
            // initParams.
            mCategoryId = bundle.getLong(Key.CATEGORY_ID, 0L)
        }
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvQuestion = findViewById(R.id.question_list_rv_question) as RecyclerView
        mRvQuestion!!.layoutManager = LinearLayoutManager(mContext)
        val dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.divider_rv_divider)!!)
        mRvQuestion!!.addItemDecoration(dividerItemDecoration)

        // The adapter holds this same list instance, so clear and addAll in disposeResult change
        // what it shows without creating a new adapter.
        mQuestionAdapter = QuestionSecAdapter(mContext!!, mQuestionList)
        mHfAdapter = RecyclerAdapterWithHF(mQuestionAdapter!!)
        mRvQuestion!!.adapter = mHfAdapter
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting to 1 makes disposeResult clear the old rows before adding the first
                // page.
                mPage = 1
                loadData(API.WECHAT_SERVICE_SEARCH, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun loadMore() {
                // Incremented before the request so that initParams sends the next page; a failed
                // page is decremented again in disposeResult.
                mPage++
                loadData(API.WECHAT_SERVICE_SEARCH, false)
            }
        })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.WECHAT_SERVICE_SEARCH -> {
                param.addParam("keyword", mKeyword)
                // Category 0 is sent as an empty string rather than "0"; any other id, for example
                // 5, is sent as is.
                param.addParam("category_id", if (mCategoryId == 0L) "" else mCategoryId)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    /**
     * mPage shows which gesture started the request: 1 means refresh and anything larger means
     * load-more. The matching complete call runs before any result check, so the indicator stops
     * even when the request fails.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (mPage == 1) {
            mPtrFrame!!.refreshComplete()
        } else {
            mPtrFrame!!.loadMoreComplete(true)
        }
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }
        when (api) {
            API.WECHAT_SERVICE_SEARCH -> {
                if (res!!.isSuccess) {
                    // The raw response is parsed again into the typed list result; res only gave
                    // the top-level success flag.
                    val listResult = fromJson(response, ResultQuestionListSec::class.java)
                    if (listResult.isSuccess) {
                        // With no data, nothing changes and the indicators are already stopped.
                        val pageList = listResult.data ?: return
                        if (mPage == 1) {
                            mQuestionList.clear()
                        }
                        if (pageList.list.isNotEmpty()) {
                            mQuestionList.addAll(pageList.list)
                        }
                        mHfAdapter!!.notifyDataSetChangedHF()
                        // Posts the total count and keyword to other subscribers. Load-more is
                        // then enabled only while held items are fewer than the total: for
                        // example, 20 of 45 enables it and 45 of 45 disables it.
                        EventBus.getDefault().post(QuestionListSearchEvent(pageList.count, mKeyword))
                        //判断是否有分页
                        mPtrFrame!!.setLoadMoreEnable(mQuestionList.size < pageList.count)
                    }
                } else {
                    showToast(res.msg)
                    // A failed first page empties the list, so results from an earlier keyword are
                    // not left on screen.
                    if (mPage == 1) {
                        mQuestionList.clear()
                    } else {
                        // A failed later page is asked for again by the next load-more.
                        mPage--
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread for each QuestionSearch it receives. Every registered
     * list fragment gets the event, but only the one whose category id matches acts on it. The
     * keyword is stored before autoRefresh so that the refresh request carries it.
     */
    fun onEventMainThread(event: QuestionSearch) {
        if (event.categoryId != mCategoryId) {
            return
        }
        mKeyword = event.keyword
        mPtrFrame!!.autoRefresh()
    }


}
