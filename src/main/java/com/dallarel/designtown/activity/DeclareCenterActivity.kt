/*
 * Shows a paged list of perennial declaration articles with pull-to-refresh and load-more, and
 * opens the notice, platform or article-detail screens on taps. init builds the views before
 * wiring listeners, and the first refresh fires 150 ms later. Refresh and load-more both set mPage
 * and call loadData; initParams then adds the page number, and disposeResult handles the reply.
 * The adapter renders mDeclareList directly, so that list is changed in place and the
 * header/footer wrapper is notified afterwards.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.View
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
import com.dallarel.designtown.adapter.DeclareAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Declare
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultDeclareList

class DeclareCenterActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvDeclare: RecyclerView? = null
    private var mDeclareAdapter: DeclareAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    /**
     * The adapter is given this exact instance, so the code only clears and appends to it and
     * never reassigns it.
     */
    private var mDeclareList = ArrayList<Declare>()
    /**
     * One-based page number. A value of 1 marks a refresh, and anything higher marks a load-more;
     * disposeResult reads it to pick which indicator to close.
     */
    private var mPage = 1
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvDeclare = findViewById(R.id.declare_center_rv_declare)
        mRvDeclare!!.setLayoutManager(LinearLayoutManager(this))
        mDeclareAdapter = DeclareAdapter(this, mDeclareList)
        mHfAdapter = RecyclerAdapterWithHF(mDeclareAdapter!!)
        mRvDeclare!!.setAdapter(mHfAdapter)
        // Because init calls setListener right after initView, the delayed autoRefresh runs once
        // the refresh handler is installed.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150L)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back, R.id.declare_center_btn_declare_notice, R.id.declare_center_btn_declare_platform)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting to 1 makes initParams request the first page and makes disposeResult
                // clear the old items.
                mPage = 1
                loadData(API.DECLARE_ARTICLE_PERENNIAL_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is advanced before the request, and disposeResult steps it back if the
                // response is null.
                mPage++
                loadData(API.DECLARE_ARTICLE_PERENNIAL_LIST, false)
            }
        })
        mHfAdapter!!.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.declare_center_btn_declare_notice -> switchActivity(DeclareNoticeActivity::class.java, null)
            R.id.declare_center_btn_declare_platform -> switchActivity(BusinessPlatformActivity::class.java, null)
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The click position is used as the index into mDeclareList.
        val declare = mDeclareList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, declare.articleId)
        bundle.putString(Key.AB_TITLE, "常年申报")
        switchActivity(DeclareArticleDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Other APIs get no extra parameters here.
            API.DECLARE_ARTICLE_PERENNIAL_LIST -> param.addParam("page", mPage)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The matching indicator is closed before any early return, so it stops even when the
        // request fails.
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
            API.DECLARE_ARTICLE_PERENNIAL_LIST -> {
                // When the server reports failure, a first-page request empties the list.
                // Load-more is switched off in every case.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    if (1 == mPage) {
                        mDeclareList.clear()
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }
                val resultDeclareList = fromJson(response, ResultDeclareList::class.java)
                if (!resultDeclareList.isSuccess) return
                if (1 == mPage) {
                    mDeclareList.clear()
                }
                // If the reply has no data, the adapter is still notified, so a cleared first page
                // shows as empty.
                val pageResult = resultDeclareList.data ?: return mHfAdapter!!.notifyDataSetChangedHF()
                val newList = pageResult.list
                if (newList.isNotEmpty()) {
                    mDeclareList.addAll(newList)
                }
                mHfAdapter!!.notifyDataSetChangedHF()
                // Load-more stays on until the server's total is reached. For example, with a
                // count of 25 and 20 items loaded it stays enabled, and after 5 more arrive, 25 <
                // 25 is false and it turns off.
                mPtrFrame!!.setLoadMoreEnable(mDeclareList.size < pageResult.count)
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_declare_center
    }
}
