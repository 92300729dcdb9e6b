/*
 * Shows a paged, pull-to-refresh list of articles fetched from API.SPECIAL_COLUMN_LIST and opens a
 * tapped one in HighTechDetailActivity. The mPage counter is shared state across the class. The
 * refresh handler resets it to 1, the load-more handler increments it, and initParams sends it
 * with the request. disposeResult uses it to decide whether to finish a refresh or a load-more,
 * and whether to replace the rows or append to them. The rows live in mActivityList, which the
 * adapters read, so each change to it is followed by notifyDataSetChangedHF.
 */
package com.dallarel.designtown.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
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
import com.dallarel.designtown.adapter.HighTechArticleAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Article
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultArticleList

class ActivitiesReviewActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvActivities: RecyclerView? = null

    private val mActivityList = ArrayList<Article>()
    private var mActivityAdapter: HighTechArticleAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    /**
     * Current page number. At 1 the next successful result replaces the list; at any higher value
     * it is appended.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.activity_activities_review

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvActivities = findViewById(R.id.activities_review_rv_list)
        mRvActivities!!.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider_rv_divider)!!
        decoration.setDrawable(drawable)
        mRvActivities!!.addItemDecoration(decoration)

        mActivityAdapter = HighTechArticleAdapter(this, mActivityList)
        // The header/footer wrapper is what the RecyclerView shows and what receives item clicks.
        // It wraps the inner adapter, which was built over the same mActivityList instance.
        mHfAdapter = RecyclerAdapterWithHF(mActivityAdapter!!)
        mRvActivities!!.adapter = mHfAdapter
        // Starts the first load by posting an automatic refresh 150 ms later. That refresh runs
        // onRefreshBegin and so requests page 1.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.SPECIAL_COLUMN_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is bumped before loadData because initParams reads mPage when the
                // request is built. A failed response undoes the bump in disposeResult.
                mPage++
                loadData(API.SPECIAL_COLUMN_LIST, false)
            }
        })

        mHfAdapter!!.setOnItemClickListener(this)
        intArrayOf(R.id.btn_back).forEach{
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val article = mActivityList[position]
        val intent = Intent(this, HighTechDetailActivity::class.java)
        // The tapped article's id and a fixed title string are passed to the detail screen as
        // extras.
        intent.putExtra(Key.ARTICLE_ID, article.articleId)
        intent.putExtra(Key.AB_TITLE, "活动回顾")
        startActivity(intent)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.SPECIAL_COLUMN_LIST -> {
                // The category id is fixed. The page value reflects the latest refresh or
                // load-more step.
                param.addParam("category_id", 12)
                param.addParam("page", mPage)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The indicator is stopped first, before any of the early returns below, so a failed or
        // empty response never leaves the refresh or load-more spinner running.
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
            API.SPECIAL_COLUMN_LIST -> if (!res!!.isSuccess) {
                showToast(res.msg)
                // A failed first page clears the rows so no stale list is shown. A failed later
                // page keeps the rows already loaded and is asked for again by the next load-more.
                if (mPage == 1) mActivityList.clear() else mPage--
                mHfAdapter!!.notifyDataSetChangedHF()
                return
            } else {
                // On success the raw response is parsed again into ResultArticleList to get the
                // rows and the total count.
                val list = fromJson<ResultArticleList>(response, ResultArticleList::class.java)
                if (!list.isSuccess) return
                if (mPage == 1) mActivityList.clear()
                // With no data block, a first page ends empty and the list is redrawn, but the
                // load-more setting is left as it was.
                val data = list.data ?: return mHfAdapter!!.notifyDataSetChangedHF()
                if (!data.list.isEmpty()) {
                    mActivityList.addAll(data.list)
                }
                mHfAdapter!!.notifyDataSetChangedHF()
                // Load-more stays on while fewer rows are held than the server's total. For
                // example, with count 25, holding 20 rows keeps it on and holding 25 turns it off.
                mPtrFrame!!.setLoadMoreEnable(mActivityList.size < data.count)
            }
            else -> {}
        }
    }
}
