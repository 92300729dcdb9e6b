/*
 * Lists declaration notices in a pull-to-refresh, load-more list that the user can filter by level
 * and sort. Pull-to-refresh and load-more both request the notice list for the current page, level
 * and sort. initParams fills those three parameters, and disposeResult stops the spinner, clears
 * the list on page one, appends the results and keeps load-more on while fewer items are held than
 * the reported count. The level categories are fetched at start, and fetched again on a level tap
 * if the list is still empty. Picking a level or sort in a bottom dialog triggers a refresh, which
 * restarts at page one.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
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
import com.dallarel.designtown.adapter.DeclareAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.dialog.DeclareCategoryDialog
import com.dallarel.designtown.model.Declare
import com.dallarel.designtown.model.DeclareCategory
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultDeclareCategoryList
import com.dallarel.designtown.result.ResultDeclareList

class DeclareNoticeActivity : DataLoadActivity(), View.OnClickListener,
        RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mTvLevel: TextView
    private lateinit var mTvSort: TextView

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvDeclare: RecyclerView

    private lateinit var mDeclareAdapter: DeclareAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Backing list shared with DeclareAdapter; it is cleared and appended in place, so the list
     * only redraws after notifyDataSetChangedHF.
     */
    private var mDeclareList = arrayListOf<Declare>()
    /**
     * Page to request next; 1 means the response replaces the list, and higher values append to
     * it.
     */
    private var mPage = 1

    // 当前已选择的category
    private var mSelectedDeclareCategory: DeclareCategory? = null
    /**
     * Level choices for the dialog: a leading 全部 entry with id 0, then the server data. The list
     * stays empty if the fetch fails or returns nothing.
     */
    private var mDeclareCategoryList = arrayListOf<DeclareCategory>()

    // 当前已选择的排序方式
    private var mSelectedSort: DeclareCategory? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvLevel = findViewById(R.id.declare_notice_tv_level)
        mTvSort = findViewById(R.id.declare_notice_tv_sort)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvDeclare = findViewById(R.id.declare_notice_rv_declare)
        mRvDeclare.layoutManager = LinearLayoutManager(this)

        mDeclareAdapter = DeclareAdapter(this, mDeclareList)
        mHfAdapter = RecyclerAdapterWithHF(mDeclareAdapter)
        mRvDeclare.adapter = mHfAdapter

        // Starts the first list load through the refresh handler after 150 ms, so the refresh
        // spinner is shown for it.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)

        // The category fetch runs alongside the first list load, and its result only fills
        // mDeclareCategoryList.
        loadData(API.DECLARE_ARTICLE_GET_CATEGORY_LIST, false)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back, R.id.declare_notice_tv_level, R.id.declare_notice_tv_sort)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Refresh restarts at page 1 so that disposeResult replaces the list rather than
                // appending to it.
                mPage = 1
                loadData(API.DECLARE_ARTICLE_DEFAULT_LIST, false)
            }
        }
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Advanced before the request; disposeResult steps it back when no response
                // arrives.
                mPage++
                loadData(API.DECLARE_ARTICLE_DEFAULT_LIST, false)
            }
        })

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }

            R.id.declare_notice_tv_level -> {
                // 级别
                if (mDeclareCategoryList.isEmpty()) {
                    // With no categories yet, the tap fetches them instead of opening an empty
                    // dialog, and a later tap shows them.
                    loadData(API.DECLARE_ARTICLE_GET_CATEGORY_LIST, false)
                } else {
                    showDeclareCategoryDialog()
                }
            }

            R.id.declare_notice_tv_sort -> {
                showDeclareSortDialog()
            }
        }
    }

    private fun showDeclareCategoryDialog() {
        // Both dialogs are stretched to the display width and pinned to the bottom. A null pick
        // changes nothing.
        val dialog = DeclareCategoryDialog(this, "申报级别")
        dialog.setData(mDeclareCategoryList)
        dialog.setOnDeclareCategorySelectedListener(object : DeclareCategoryDialog.OnDeclareCategorySelectedListener {
            override fun onDeclareCategorySelected(declareCategory: DeclareCategory?) {
                declareCategory?.let {
                    mSelectedDeclareCategory = it
                    mTvLevel.text = mSelectedDeclareCategory!!.name
                    mPtrFrame.autoRefresh()
                }
            }
        })
        val attributes = dialog.window.attributes
        attributes.width = F.mDisplayWidth
        dialog.window.attributes = attributes
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun showDeclareSortDialog() {
        val dialog = DeclareCategoryDialog(this, "排序方式")
        val sortList = arrayListOf<DeclareCategory>()
        // The sort choices are rebuilt on each tap. Their ids are sent as orderBy, and id 0 (全部)
        // is sent as an empty value.
        sortList.add(DeclareCategory(0, "全部", ""))
        sortList.add(DeclareCategory(1, "发布时间", ""))
        sortList.add(DeclareCategory(2, "时间节点", ""))
        sortList.add(DeclareCategory(3, "热度", ""))
        dialog.setData(sortList)
        dialog.setOnDeclareCategorySelectedListener(object : DeclareCategoryDialog.OnDeclareCategorySelectedListener {
            override fun onDeclareCategorySelected(declareCategory: DeclareCategory?) {
                declareCategory?.let {
                    mSelectedSort = declareCategory
                    mTvSort.text = mSelectedSort!!.name
                    mPtrFrame.autoRefresh()
                }
            }
        })
        val attributes = dialog.window.attributes
        attributes.width = F.mDisplayWidth
        dialog.window.attributes = attributes
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // Opens the detail screen for the tapped notice with its article id and a fixed title.
        val declare = mDeclareList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, declare.articleId)
        bundle.putString(Key.AB_TITLE, "申报通知")
        switchActivity(DeclareArticleDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.DECLARE_ARTICLE_DEFAULT_LIST -> {
                // 级别
                param.addParam(
                        "category_id",
                        if (mSelectedDeclareCategory == null || mSelectedDeclareCategory!!.id == 0L)
                            "" else mSelectedDeclareCategory!!.id
                )
                // 排序
                param.addParam("orderBy", if (mSelectedSort == null || mSelectedSort!!.id == 0L)
                    "" else mSelectedSort!!.id
                )
                // Together with the two filters above, this page number decides which slice of the
                // list is returned.
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Only the declaration list runs under the refresh or load-more spinner; the current page
        // tells which one to stop.
        if (api == API.DECLARE_ARTICLE_DEFAULT_LIST) {
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }

        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (api == API.DECLARE_ARTICLE_DEFAULT_LIST && mPage > 1) mPage--
            return
        }

        when (api) {
            API.DECLARE_ARTICLE_GET_CATEGORY_LIST -> {
                if (res!!.isSuccess) {
                    // The response is read twice: res supplies the common success flag, and the
                    // typed result carries the data.
                    val listRes = fromJson(response, ResultDeclareCategoryList::class.java)
                    if (listRes.isSuccess) {
                        val data = listRes.data
                        // An empty server list leaves mDeclareCategoryList empty, so the next
                        // level tap fetches again.
                        if (data.isNotEmpty()) {
                            // 初始添加一个“全部”
                            mDeclareCategoryList.add(DeclareCategory(0, "全部", ""))
                            mDeclareCategoryList.addAll(data)
                        }
                    }
                }
            }

            API.DECLARE_ARTICLE_DEFAULT_LIST -> {
                if (res!!.isSuccess) {
                    val declareListResult = fromJson(response, ResultDeclareList::class.java)
                    if (declareListResult.isSuccess) {
                        // Page 1 replaces the list and later pages append to it.
                        if (mPage == 1) {
                            mDeclareList.clear()
                        }
                        // Without a data block the list is redrawn, already cleared on page 1, and
                        // the method returns with load-more unchanged.
                        val countList = declareListResult.data ?: return mHfAdapter.notifyDataSetChangedHF()
                        val list = countList.list
                        if (list.isNotEmpty()) {
                            mDeclareList.addAll(list)
                        }
                        mHfAdapter.notifyDataSetChangedHF()

                        // Load-more stays on only while fewer items are held than the server
                        // total. For example, 20 of 45 keeps it on, and 45 of 45 turns it off.
                        mPtrFrame.setLoadMoreEnable(mDeclareList.size < countList.count)
                    }
                } else {
                    // A failed result shows the server message, empties the list only on page 1,
                    // and turns load-more off.
                    showToast(res.msg)
                    if (mPage == 1) {
                        mDeclareList.clear()
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    mPtrFrame.setLoadMoreEnable(false)
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_declare_notice
    }
}
