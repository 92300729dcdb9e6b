/*
 * Shows a paged, pull-to-refresh list of Business entries for one of two categories chosen in a
 * radio group. Refresh and load-more both send requests through loadData. The overridden
 * initParams adds the category and page to the list request, and disposeResult receives each
 * reply. The shared mPage counter decides which page is requested and, when a reply arrives,
 * whether the refresh or the load-more indicator is closed. mBusinessList is owned here and shown
 * by BusinessAdapter wrapped in RecyclerAdapterWithHF, so each change to it is followed by
 * notifyDataSetChangedHF.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.widget.RadioGroup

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
import com.dallarel.designtown.adapter.BusinessAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.Business
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultBusinessList

class BusinessPlatformActivity : DataLoadActivity(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvBusiness: RecyclerView
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mBusinessAdapter: BusinessAdapter

    /**
     * Backing list shared with BusinessAdapter; it is changed in place with clear and addAll, so
     * the adapter never has to be rebuilt.
     */
    private val mBusinessList = ArrayList<Business>()

    /**
     * Page number of the list request, counted from 1. Refresh resets it, load-more raises it, and
     * disposeResult reads it to tell a refresh reply from a load-more reply.
     */
    private var mPage = 1
    /**
     * Sent as category_id. It starts at 23, and onCheckedChanged switches it between 23 and 24.
     */
    private var mCategoryId = 23

    override fun getLayoutResID(): Int {
        return R.layout.activity_business_platform
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mRadioGroup = findViewById<RadioGroup>(R.id.business_platform_rg)
        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        mRvBusiness = findViewById<RecyclerView>(R.id.business_platform_rv_business)
        val linearLayoutManager = LinearLayoutManager(this)
        mRvBusiness.layoutManager = linearLayoutManager
        mBusinessAdapter = BusinessAdapter(this, mBusinessList)
        mHfAdapter = RecyclerAdapterWithHF(mBusinessAdapter)
        mRvBusiness.adapter = mHfAdapter

        // The posted runnable fires after init has returned, so the refresh handler registered
        // later in setListener is already in place when this first refresh starts.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mRadioGroup.setOnCheckedChangeListener(this)

        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Refresh restarts at page 1 and also asks for the category list. Both replies
                // reach disposeResult, where mPage == 1 closes the refresh indicator.
                mPage = 1
                loadData(API.BUSINESS_GET_SW_BUSINESS_CATEGORY_LIST, false)
                loadData(API.BUSINESS_GET_SW_BUSINESS_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is advanced before the request so that initParams sends the next one.
                // For example, after page 1 has loaded, this requests page 2.
                mPage++
                loadData(API.BUSINESS_GET_SW_BUSINESS_LIST, false)
            }
        })

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.business_platform_rb_province -> {
                mCategoryId = 23
            }
            R.id.business_platform_rb_park -> {
                mCategoryId = 24
            }
        }
        // The adapter's expand state is cleared before the newly chosen category is loaded.
        mBusinessAdapter.mExpandMap.clear()
        mPtrFrame.autoRefresh()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.BUSINESS_GET_SW_BUSINESS_LIST -> {
                // Only the list request gets parameters; the category-list request is sent without
                // any added here.
                param.addParam("category_id", mCategoryId)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // mPage shows which action produced this reply. Page 1 means a refresh, including one
        // started by onCheckedChanged, and any higher page means a load-more.
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (api == API.BUSINESS_GET_SW_BUSINESS_LIST && mPage > 1) mPage--
            return
        }

        // Only the business-list reply is handled. The category-list reply also arrives here but
        // does nothing beyond closing the indicator above.
        when (api) {
            API.BUSINESS_GET_SW_BUSINESS_LIST -> {
                // On a failed result, page 1 empties the list, while a later page keeps the rows
                // already shown. Load-more is switched off in both cases.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    if (mPage == 1) {
                        mBusinessList.clear()
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    mPtrFrame.setLoadMoreEnable(false)
                    return
                }

                // The raw response is parsed again into the typed list result. If that result is
                // not a success, the list is left untouched.
                val list = fromJson(response, ResultBusinessList::class.java)
                if (!list.isSuccess) {
                    return
                }
                // Page 1 replaces the list and later pages append to it. For example, page 2 with
                // 10 items after a first page of 10 gives 20 rows.
                if (mPage == 1) {
                    mBusinessList.clear()
                }
                if (!list.data.isEmpty()) {
                    mBusinessList.addAll(list.data)
                }
                mHfAdapter.notifyDataSetChangedHF()
                // The reply has no total, so load-more stays on until a page comes back empty.
                mPtrFrame.setLoadMoreEnable(!list.data.isEmpty())
            }
            else -> {}
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
    }

}
