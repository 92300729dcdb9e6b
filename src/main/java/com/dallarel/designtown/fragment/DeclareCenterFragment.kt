/*
 * Shows a paged list of perennial declaration articles with pull-to-refresh and load-more, plus
 * two buttons that open other screens. Both gestures only set mPage and call loadData. The
 * initParams override adds that page number to the request. The disposeResult override uses the
 * same mPage to end the right indicator, to replace or append to mDeclareList, and to decide
 * whether more pages remain. mDeclareList is the adapter's own list, so each change to it is
 * followed by notifyDataSetChangedHF.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.BusinessPlatformActivity
import com.dallarel.designtown.activity.DeclareArticleDetailActivity
import com.dallarel.designtown.activity.DeclareNoticeActivity
import com.dallarel.designtown.adapter.DeclareAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Declare
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultDeclareList

class DeclareCenterFragment : DataLoadFragment(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    private var mDeclareAdapter: DeclareAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvDeclare: RecyclerView? = null
    private val mDeclareList = ArrayList<Declare>()

    /**
     * 1-based number of the last requested page: reset to 1 on refresh, raised on load-more, and
     * lowered again if that page fails.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int {
        return R.layout.fragment_declare_center
    }


    override fun init() {
        initView()
        setListener()
    }


    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvDeclare = findViewById(R.id.declare_center_rv_declare) as RecyclerView
        mRvDeclare!!.layoutManager = LinearLayoutManager(mContext)
        mDeclareAdapter = DeclareAdapter(mContext!!, mDeclareList)
        mHfAdapter = RecyclerAdapterWithHF(mDeclareAdapter!!)
        mRvDeclare!!.adapter = mHfAdapter

        // autoRefresh runs onRefreshBegin below, which loads page 1, 150 ms after setup.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.declare_center_btn_declare_notice, R.id.declare_center_btn_declare_platform)

        for (id in ids) {
            findViewById(id).setOnClickListener(this)
        }

        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                // No loading dialog is requested; progress shows only in the pull-to-refresh and
                // load-more views.
                loadData(API.DECLARE_ARTICLE_PERENNIAL_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                mPage++
                loadData(API.DECLARE_ARTICLE_PERENNIAL_LIST, false)
            }
        })
        mHfAdapter!!.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.declare_center_btn_declare_notice -> switchActivity(DeclareNoticeActivity::class.java, null)
            R.id.declare_center_btn_declare_platform -> switchActivity(BusinessPlatformActivity::class.java, null)
        }
    }

    override fun onItemClick(
        adapter: RecyclerAdapterWithHF?,
        vh: RecyclerView.ViewHolder?,
        position: Int
    ) {
        // The position indexes mDeclareList directly; the detail screen receives the article id
        // and a fixed title.
        val declare = mDeclareList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, declare.articleId)
        bundle.putString(Key.AB_TITLE, "常年申报")
        switchActivity(DeclareArticleDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.DECLARE_ARTICLE_PERENNIAL_LIST -> param.addParam("page", mPage)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // mPage tells which gesture started the request: page 1 ends a refresh, and any later page
        // ends a load-more.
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
            API.DECLARE_ARTICLE_PERENNIAL_LIST -> {
                // A generic failure shows the server message and turns load-more off; the list is
                // emptied only for a first-page request.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    if (mPage == 1) {
                        mDeclareList.clear()
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }
                // The body is parsed a second time into the typed list result; a failure at this
                // stage returns without touching the list.
                val r = fromJson(response, ResultDeclareList::class.java)
                if (!r.isSuccess) {
                    return
                }
                if (mPage == 1) {
                    mDeclareList.clear()
                }
                // Null data leaves the list as just cleared, or as it was, and keeps the current
                // load-more setting.
                val data = r.data ?: return mHfAdapter!!.notifyDataSetChangedHF()
                val list = data.list
                if (list.isNotEmpty())
                    mDeclareList.addAll(list)

                mHfAdapter!!.notifyDataSetChangedHF()
                // Load-more stays on while the list holds fewer items than the server total. For
                // example, with count 25 and 10 items per page, sizes 10 and 20 keep it on, and
                // size 25 after page 3 turns it off.
                mPtrFrame!!.setLoadMoreEnable(mDeclareList.size < data.count)
            }
            else -> {}
        }
    }

}
