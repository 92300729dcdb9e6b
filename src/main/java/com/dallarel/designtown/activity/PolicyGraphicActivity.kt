/*
 * Shows a searchable, paged list of policy articles in a pull-to-refresh RecyclerView and opens an
 * article's detail screen when a row is tapped. A pull-down refresh resets mPage to 1 and a
 * load-more increments it. initParams builds the list request from mKeyword and mPage, and
 * disposeResult applies the reply for that API. disposeResult replaces mGraphicList on page 1,
 * appends to it on later pages, and then notifies the header/footer adapter. doSearch stores the
 * keyword before it triggers the refresh, so the request carries the new text.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText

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

class PolicyGraphicActivity:DataLoadActivity(),View.OnClickListener,RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mEtKeyword:EditText
    private lateinit var mPtrFrame:PtrClassicFrameLayout
    private lateinit var mRvGraphic:RecyclerView
    private lateinit var mGraphicAdapter: PolicyGraphicAdapter
    private lateinit var mHfAdapter:RecyclerAdapterWithHF
    /**
     * The adapter receives this list when it is built, so changes made here appear after
     * notifyDataSetChangedHF. onItemClick also reads rows from it by position.
     */
    private val mGraphicList = ArrayList<PolicyGraphic>()

    /**
     * Page numbers start at 1. When mPage is 1, the next reply replaces the list and ends the pull
     * refresh instead of a load-more.
     */
    private var mPage = 1
    /**
     * Stays empty until the search button is pressed, so the first automatic refresh sends an
     * empty keyword.
     */
    private var mKeyword = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_policy_graphic
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView(){
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtKeyword = findViewById(R.id.policy_graphic_et_search)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // Load-more stays off until a successful reply reports more items than the list holds.
        mPtrFrame.setLoadMoreEnable(false)
        mRvGraphic = findViewById(R.id.policy_graphic_rv_policy)
        mRvGraphic.layoutManager = LinearLayoutManager(this)
        mGraphicAdapter = PolicyGraphicAdapter(this,mGraphicList)
        mHfAdapter = RecyclerAdapterWithHF(mGraphicAdapter)
        mRvGraphic.adapter = mHfAdapter
        // The first page is loaded by an automatic refresh started 150 ms after setup.
        mPtrFrame.postDelayed(Runnable{mPtrFrame.autoRefresh()},150)
    }

    private fun setListener(){
        val ids = intArrayOf(R.id.policy_graphic_et_search)

        ids.forEach{
            // Returning false leaves the touch unconsumed, so the field still handles it normally
            // after being made focusable.
            findViewById<View>(it).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        mPtrFrame.ptrHandler = object :PtrDefaultHandler(){
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting to page 1 makes disposeResult clear the list and finish the refresh
                // indicator.
                mPage = 1
                loadData(API.GET_ZCTJ_SEARCH_ARTICLE_LIST,loadHint = false)
            }
        }

        mPtrFrame.setOnLoadMoreListener(OnLoadMoreListener {
            // For example, after page 1 a load-more asks for page 2. If that request gets no
            // response, disposeResult steps mPage back to 1.
            mPage ++
            loadData(API.GET_ZCTJ_SEARCH_ARTICLE_LIST,loadHint = false)
        })

        mHfAdapter.setOnItemClickListener(this)

        val clickIds = intArrayOf(R.id.btn_back,
                                    R.id.policy_graphic_btn_search,
                                    R.id.policy_graphic_btn_advanced_search)

        clickIds.forEach{
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btn_back -> finish()
            R.id.policy_graphic_btn_search -> doSearch()
            R.id.policy_graphic_btn_advanced_search ->{
                switchActivity(PolicyGraphicAdvancedSearchActivity::class.java,null)
            }
        }
    }

    private fun doSearch(){
        // The keyword is read only here, so text typed without pressing search does not change
        // later requests.
        mKeyword = mEtKeyword.text.toString()
        mPtrFrame.autoRefresh()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The position is used directly as an index into mGraphicList.
        val graphic = mGraphicList[position]
        val bundle = Bundle().also{
            it.putLong(Key.ARTICLE_ID,graphic.articleId)
            it.putString(Key.AB_TITLE,"政策图解")
        }
        switchActivity(PolicyGraphicArticleDetailActivity::class.java,bundle)
    }

    override fun initParams(param: MParam) {
        when(param.api){
            API.GET_ZCTJ_SEARCH_ARTICLE_LIST -> {
                param.addParam("keyword",mKeyword)
                param.addParam("article_level","")
                param.addParam("published_time","")
                param.addParam("page",mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Which indicator is closed depends on mPage: 1 closes the pull refresh, and any other
        // value closes load-more.
        if(mPage == 1)mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
        if(null == response){
            MyToast.showImgAndTextToast(this,R.mipmap.img_tip_error,
                    R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }
        when(api){
            API.GET_ZCTJ_SEARCH_ARTICLE_LIST -> {
                // On a failed result, page 1 empties the list while a later page keeps the rows
                // already shown. Load-more is switched off in both cases.
                if (!res!!.isSuccess){
                    showToast(res.msg)
                    if (mPage == 1) mGraphicList.clear()
                    mHfAdapter.notifyDataSetChangedHF()
                    mPtrFrame.setLoadMoreEnable(false)
                    return
                }
                // The raw response is parsed a second time as the list type to reach its data and
                // count.
                val articleListRes = fromJson(response,ResultPolicyGraphicList::class.java)
                if (articleListRes.isSuccess){
                    if (mPage == 1) mGraphicList.clear()
                    articleListRes.data?.let {
                        if (it.list.isNotEmpty()) mGraphicList.addAll(it.list)
                        mHfAdapter.notifyDataSetChangedHF()
                        // For example, with count 25 and 20 rows held, load-more stays on. Once
                        // all 25 are held, it turns off.
                        mPtrFrame.setLoadMoreEnable(mGraphicList.size < it.count)
                    }
                }
            }
            else -> {}
        }
    }
}
