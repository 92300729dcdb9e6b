/*
 * Shows a paged list of policy graphic articles from GET_ZCTJ_SEARCH_ARTICLE_LIST, with
 * pull-to-refresh and load-more. A refresh sets mPage to 1 and calls loadData. initParams then
 * adds mKeyword and mPage to the request, and disposeResult stops the running indicator and merges
 * the reply into mGraphicList. The list is shared with PolicyGraphicAdapter and changed in place,
 * so each change is followed by notifyDataSetChangedHF. The search button only stores the keyword
 * and starts a refresh. Tapping an item opens the article detail screen with its id.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.PolicyGraphicAdvancedSearchActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailActivity
import com.dallarel.designtown.adapter.PolicyGraphicAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.API.GET_ZCTJ_SEARCH_ARTICLE_LIST
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.PolicyGraphic
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultPolicyGraphicList

class PolicyGraphicFragment : DataLoadFragment(), View.OnClickListener,  RecyclerAdapterWithHF.OnItemClickListener {

    private var mEtKeyword: EditText? = null

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvGraphic: RecyclerView? = null

    private var mGraphicAdapter: PolicyGraphicAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    /**
     * The same list object is given to the adapter, so it is only cleared and appended to, never
     * replaced.
     */
    private val mGraphicList = ArrayList<PolicyGraphic>()

    /**
     * A 1-based page number. Refresh sets it to 1, load-more raises it, and a failed load-more
     * lowers it again.
     */
    private var mPage = 1
    /**
     * Read only when request parameters are built, so text typed in the box takes effect only
     * after the search button is pressed.
     */
    private var mKeyword = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mEtKeyword = findViewById(R.id.policy_graphic_et_search) as EditText

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // Load-more stays off until a reply shows that the server has more items than are listed.
        mPtrFrame!!.setLoadMoreEnable(false)
        mRvGraphic = findViewById(R.id.policy_graphic_rv_policy) as RecyclerView
        mRvGraphic!!.layoutManager = LinearLayoutManager(mContext)

        mGraphicAdapter = PolicyGraphicAdapter(mContext!!, mGraphicList)
        mHfAdapter = RecyclerAdapterWithHF(mGraphicAdapter!!)
        mRvGraphic!!.adapter = mHfAdapter

        // The first page is fetched through the refresh handler, not by a direct loadData call.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {

        val touchIds = intArrayOf(R.id.policy_graphic_et_search)
        for (id in touchIds) {
            // Returning false leaves the touch to the EditText, which still gets focus and the
            // cursor.
            findViewById(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {

            /**
             * 刷新时列表从第一页开始加载
             */
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(GET_ZCTJ_SEARCH_ARTICLE_LIST, false)
            }
        })


        mPtrFrame!!.setOnLoadMoreListener({
            // The page is raised before the request, because initParams reads mPage when the
            // parameters are built.
            mPage++
            loadData(GET_ZCTJ_SEARCH_ARTICLE_LIST,false)
        })


        mHfAdapter!!.setOnItemClickListener(this)


        val clickIds = intArrayOf(R.id.policy_graphic_btn_search, R.id.policy_graphic_btn_advanced_search)
        for (id in clickIds) {
            findViewById(id).setOnClickListener(this)
        }
    }

    public override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.policy_graphic_btn_search -> {
                doSearch()
            }
            R.id.policy_graphic_btn_advanced_search ->{
                switchActivity(PolicyGraphicAdvancedSearchActivity::class.java,null)
            }
        }
    }

    private fun doSearch(){
        mKeyword = mEtKeyword!!.getText().toString()

        // autoRefresh goes through onRefreshBegin, so a new search always starts again at page 1.
        mPtrFrame!!.autoRefresh()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val graphic = mGraphicList[position]

        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID,graphic.articleId)
        bundle.putString(Key.AB_TITLE,"政策图解")
        switchActivity(PolicyGraphicArticleDetailActivity::class.java,bundle)
    }

    /**
     * Only the article list request gets parameters. For example, after two load-mores the request
     * carries the stored keyword and page 3, and article_level and published_time are sent as
     * empty strings.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            GET_ZCTJ_SEARCH_ARTICLE_LIST ->{
                param.addParam("keyword",mKeyword)
                param.addParam("article_level","")
                param.addParam("published_time","")
                param.addParam("page",mPage)
            }
            else -> {}
        }
    }

    /**
     * 处理服务器返回结果
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        // mPage tells which indicator is running. Page 1 means a refresh, any higher page means
        // load-more.
        if (mPage == 1) {
            this.mPtrFrame!!.refreshComplete()
        } else {
            this.mPtrFrame!!.loadMoreComplete(true)
        }

        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }

        when (api) {
            GET_ZCTJ_SEARCH_ARTICLE_LIST -> {
                // When the server reports failure, a page-1 list is emptied, a later page keeps
                // the items already shown, and load-more is turned off.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    if (mPage == 1) {
                        mGraphicList.clear()
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }
                // The raw response is parsed again into the typed list result to read its data.
                val result = fromJson(response, ResultPolicyGraphicList::class.java)
                if (!result.isSuccess)
                    return

                if (mPage == 1) {
                    mGraphicList.clear()
                }
                val data = result.data
                if (data != null) {
                    val list = data.list
                    if (!list.isEmpty()) {
                        mGraphicList.addAll(list)
                    }
                    // Example: with count 25 and 10 items per page, after page 1 (10 < 25)
                    // load-more stays on. After page 3 the list holds 25 items, 25 is not less
                    // than 25, and load-more is turned off.
                    mPtrFrame!!.setLoadMoreEnable(mGraphicList.size < data.count)
                }
                mHfAdapter!!.notifyDataSetChangedHF()
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_policy_graphic
    }

}
