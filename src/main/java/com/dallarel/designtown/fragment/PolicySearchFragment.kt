/*
 * Drives a policy search screen with a four-column grid of hot keywords and a paged list of
 * results that supports pull-to-refresh and load-more. After init, a delayed auto-refresh reaches
 * the refresh handler, which resets the page to 1 and requests both the keyword and result APIs.
 * initParams adds the current keyword and page to result requests, and disposeResult handles both
 * responses. mPage and mKeyword are shared by these steps: the search button copies the field text
 * into mKeyword and refreshes, while load-more advances mPage. Tapping a result opens one of two
 * detail activities, chosen by whether the article has an image.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailActivity
import com.dallarel.designtown.activity.PolicyListArticleDetailActivity
import com.dallarel.designtown.activity.PolicySearchAdvancedSearchActivity
import com.dallarel.designtown.adapter.PolicyHotSearchAdapter
import com.dallarel.designtown.adapter.PolicySearchAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.PolicySearch
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultPolicySearch
import com.dallarel.designtown.result.ResultSearchKeywords

class PolicySearchFragment : DataLoadFragment(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener,
    PolicyHotSearchAdapter.OnPolicyHotSearchItemClickListener {
    /**
     * Backing list for the hot keyword grid, which the adapter shares; disposeResult holds it to
     * at most four entries.
     */
    private val mHotSearchList = ArrayList<String>()
    /**
     * Backing list for the result adapter, which is shared by reference, so every change must be
     * followed by notifyDataSetChangedHF on the wrapping adapter.
     */
    private val mSearchList = ArrayList<PolicySearch>()
    private lateinit var mEtSearch: EditText
    private lateinit var mRvHotSearch: RecyclerView
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvSearch: RecyclerView
    private lateinit var mHotSearchAdapter: PolicyHotSearchAdapter
    private lateinit var mSearchAdapter: PolicySearchAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * One-based page of the result list: refresh sets it to 1, load-more raises it, and a failed
     * later page lowers it again.
     */
    private var mPage = 1
    /**
     * Keyword sent with result requests; it starts empty, so the first automatic refresh is sent
     * with an empty keyword.
     */
    private var mKeyword: String = ""

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_policy_search
    }

    private fun initView() {
        mEtSearch = findViewById(R.id.policy_search_et_search) as EditText

        mRvHotSearch = findViewById(R.id.policy_search_rv_hot_search) as RecyclerView
        // Four columns, which matches the four-keyword cap applied in disposeResult.
        mRvHotSearch.layoutManager = GridLayoutManager(mContext, 4)
        mHotSearchAdapter = PolicyHotSearchAdapter(mContext!!, mHotSearchList)
        mRvHotSearch.adapter = mHotSearchAdapter
        mRvHotSearch.isFocusable = false

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // Load-more stays off until a result page comes back with exactly four items.
        mPtrFrame.setLoadMoreEnable(false)

        mRvSearch = findViewById(R.id.policy_search_rv_policy) as RecyclerView
        mRvSearch.layoutManager = LinearLayoutManager(mContext)
        mSearchAdapter = PolicySearchAdapter(mContext!!, mSearchList)
        // The result adapter is wrapped for header and footer support, so refreshes go through
        // notifyDataSetChangedHF on the wrapper.
        mHfAdapter = RecyclerAdapterWithHF(mSearchAdapter)
        mRvSearch.adapter = mHfAdapter

        // The first load runs on this delayed auto-refresh; setListener runs right after initView
        // in init, so the refresh handler is already set when it fires.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        // Make the search field focusable again once it is touched
        val touchIds = intArrayOf(
            R.id.policy_search_et_search
        )
        for (id in touchIds) {
            // Returning false leaves the touch to the EditText's own handling after focusability
            // is restored.
            findViewById(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        // A refresh issues two requests, and because mPage is 1 both responses call
        // refreshComplete in disposeResult.
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.SEARCH_KEYWORDS,false)
                loadData(API.SEARCH_LIST,false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // For example, with page 1 shown, the next load-more requests page 2.
                mPage++
                loadData(API.SEARCH_LIST,false)
            }
        })
        mHfAdapter.setOnItemClickListener(this)

        val ids = intArrayOf(
            R.id.policy_search_btn_search,
            R.id.policy_search_btn_advanced_search
        )
        for (id in ids) {
            findViewById(id).setOnClickListener(this)
        }
        mHotSearchAdapter.setOnPolicyHotSearchItemClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the search and advanced-search buttons are registered with this listener in
        // setListener.
        when (v!!.id) {
            R.id.policy_search_btn_search -> {
                doSearch()
            }
            R.id.policy_search_btn_advanced_search -> {
                switchActivity(PolicySearchAdvancedSearchActivity::class.java, null)
            }
        }
    }

    // ======================= RecyclerAdapterWithHF item点击事件 =======================
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The clicked position is used directly as the index into mSearchList.
        val policySearch = mSearchList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, policySearch.articleId)
        bundle.putString(Key.AB_TITLE, "政策检索")
        // An empty or null image picks the list-style detail screen; otherwise the graphic detail
        // screen opens.
        var classType: Class<*> = PolicyGraphicArticleDetailActivity::class.java
        if (TextUtils.isEmpty(policySearch.articleImage)) {
            classType = PolicyListArticleDetailActivity::class.java
        }
        switchActivity(classType, bundle)
    }

    override fun onPolicyHotSearchItemClick(position: Int) {
        // Only fills the search field; the search itself runs when the search button is pressed.
        mKeyword = mHotSearchList[position]
        mEtSearch.setText(mKeyword)
    }

    private fun doSearch() {
        // The keyword is captured at press time, so edits made afterwards have no effect until the
        // next search.
        mKeyword = mEtSearch.text.toString()
        mPtrFrame.autoRefresh()
    }

    override fun initParams(param: MParam) {
        // Only result requests carry parameters; the keyword request is sent without any.
        when (param.api) {
            API.SEARCH_LIST -> {
                param.addParam("keyword", mKeyword)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Which completion to signal is decided by mPage, not by the api, so a keyword response
        // during load-more also ends the load-more.
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // A null response is treated as a failed request for either API.
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (api == API.SEARCH_LIST && mPage > 1) mPage--
            return
        }

        when (api) {
            API.SEARCH_KEYWORDS -> {
                // The generic result is checked first, and the body is then parsed again into the
                // typed keyword result.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    mHotSearchList.clear()
                    mHotSearchAdapter.notifyDataSetChanged()
                    return
                }
                val result = fromJson(response, ResultSearchKeywords::class.java)
                if (!result.isSuccess) {
                    return
                }
                mHotSearchList.clear()
                // For example, six returned keywords leave only the first four in the grid.
                val final = result.data.let { data ->
                    if (data.size > 4)
                        data.subList(0, 4)
                    else
                        data
                }
                mHotSearchList.addAll(final)
                mHotSearchAdapter.notifyDataSetChanged()
            }
            API.SEARCH_LIST -> {
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    // A failed first page empties the results. A failed later page keeps what is
                    // already shown and is asked for again by the next load-more.
                    if (mPage == 1) {
                        mSearchList.clear()
                    } else {
                        mPage--
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    return
                }
                val result = fromJson(response, ResultPolicySearch::class.java)
                if (!result.isSuccess) {
                    return
                }
                // Page 1 replaces the shown results, and later pages append to them.
                if (mPage == 1) {
                    mSearchList.clear()
                }
                // Load-more is enabled only when a page holds exactly four items: a page of three
                // marks the end, and a page of four allows another request.
                result.data?.let { data ->
                    data.list.let { list ->
                        if (list.isEmpty()) {
                            null
                        } else {
                            mSearchList.addAll(list)
                        }
                        mHfAdapter.notifyDataSetChangedHF()
                        // A null data block skips the load-more toggle; the adapter is still told
                        // of a cleared list below.
                        mPtrFrame.setLoadMoreEnable(list.size == 4)
                    }
                } ?: return mHfAdapter.notifyDataSetChangedHF()
            }

            else -> {}
        }
    }

}
