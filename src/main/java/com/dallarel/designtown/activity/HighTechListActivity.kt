/*
 * Shows a paged enterprise list that can be narrowed by a park, floor, company type and registered
 * age filter and by two text fields. Pull-to-refresh resets mPage to 1 and load-more increments
 * it, and both then request API.USER_GET_EP_LIST through loadData. initParams turns the current
 * selections, the captured search text and mPage into request parameters. disposeResult either
 * replaces or appends mEnterpriseList depending on mPage, and refills the four option lists that
 * the filter dialogs read from. Each dialog stores the chosen EnterpriseFilter in a field, so the
 * next request picks it up.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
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
import com.dallarel.designtown.adapter.EnterpriseAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.dialog.EnterpriseFilterDialog
import com.dallarel.designtown.model.Enterprise
import com.dallarel.designtown.model.EnterpriseFilter
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultEnterpriseList

/**
 * Serves as the click listener for the toolbar and filter views and as the item-click listener of
 * the header/footer adapter.
 */
class HighTechListActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * The same instance is handed to EnterpriseAdapter and mutated in place by disposeResult, so
     * it is never reassigned, only cleared and refilled.
     */
    private val mEnterpriseList = ArrayList<Enterprise>()
    private var mEnterpriseAdapter: EnterpriseAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    private var mTvPark: TextView? = null
    private var mTvParkFloor: TextView? = null
    private var mTvCompanyType: TextView? = null
    private var mTvRegisteredAge: TextView? = null

    private var mEtRegisteredPlace: EditText? = null
    private var mEtNameOrCapital: EditText? = null

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvEnterprise: RecyclerView? = null

    /**
     * Option lists shown by the four filter dialogs, refilled from the server's filterList and
     * cleared whenever page 1 arrives.
     */
    private val yqList = ArrayList<EnterpriseFilter>()
    private val lcList = ArrayList<EnterpriseFilter>()
    private val lxList = ArrayList<EnterpriseFilter>()
    private val zbList = ArrayList<EnterpriseFilter>()

    /**
     * Current selections. Null means no filter, and initParams then omits that parameter.
     */
    private var yqEnterpriseFilter: EnterpriseFilter? = null
    private var lcEnterpriseFilter: EnterpriseFilter? = null
    private var lxEnterpriseFilter: EnterpriseFilter? = null
    private var zbEnterpriseFilter: EnterpriseFilter? = null

    /**
     * Page of the request in flight. disposeResult relies on it to choose which indicator to stop
     * and whether to replace or append.
     */
    private var mPage: Int = 1
    /**
     * Snapshots taken when search is pressed, so typing alone does not change what the next
     * refresh or load-more sends.
     */
    private var mRegisteredPlace = ""
    private var mNameOrCapital = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_high_tech_list
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvPark = findViewById(R.id.high_tech_list_tv_park)

        mEtRegisteredPlace = findViewById(R.id.high_tech_list_et_registered_place)
        mEtNameOrCapital = findViewById(R.id.high_tech_list_et_name_or_capital)

        mTvParkFloor = findViewById(R.id.high_tech_list_tv_park_floor)
        mTvCompanyType = findViewById(R.id.high_tech_list_tv_company_type)
        mTvRegisteredAge = findViewById(R.id.high_tech_list_tv_registered_age)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvEnterprise = findViewById(R.id.high_tech_list_rv_enterprise)

        mRvEnterprise!!.layoutManager = LinearLayoutManager(this)

        mEnterpriseAdapter = EnterpriseAdapter(this, mEnterpriseList)
        // The adapter is wrapped for header/footer support, so item clicks and change
        // notifications go through mHfAdapter and notifyDataSetChangedHF.
        mHfAdapter = RecyclerAdapterWithHF(mEnterpriseAdapter!!)
        mRvEnterprise!!.adapter = mHfAdapter

        // Posted with a 150 ms delay instead of being called directly, so the first refresh (and
        // its onRefreshBegin load) runs after init has returned.
        mPtrFrame!!.postDelayed({
            mPtrFrame!!.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        // The input fields only become focusable once touched
        intArrayOf(R.id.high_tech_list_et_registered_place,
                R.id.high_tech_list_et_name_or_capital).forEach {
            // Returning false leaves the touch unconsumed, so the EditText still handles the same
            // tap after being made focusable.
            findViewById<View>(it).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    return false
                }
            })
        }

        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Reset before loading so initParams sends page 1 and disposeResult treats the
                // response as a replacement.
                mPage = 1
                loadData(API.USER_GET_EP_LIST, false)
            }
        })

        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Advanced before the request. A null response rolls it back in disposeResult.
                mPage++
                loadData(API.USER_GET_EP_LIST, false)
            }
        })

        mHfAdapter!!.setOnItemClickListener(this)

        intArrayOf(
                R.id.btn_back,
                R.id.high_tech_list_tv_park,
                R.id.high_tech_list_btn_search,
                R.id.high_tech_list_btn_reset,
                R.id.high_tech_list_tv_all,
                R.id.high_tech_list_tv_park_floor,
                R.id.high_tech_list_tv_company_type,
                R.id.high_tech_list_tv_registered_age
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }

            // Clears only the floor, type and age selections and restores their default captions.
            // The park choice and the text search stay in force for the reload.
            R.id.high_tech_list_tv_all -> {
                mTvParkFloor!!.text = "园区楼层"
                lcEnterpriseFilter = null

                mTvCompanyType!!.text = "公司类型"
                lxEnterpriseFilter = null

                mTvRegisteredAge!!.text = "注册年限"
                zbEnterpriseFilter = null

                mPtrFrame!!.autoRefresh()
            }

            R.id.high_tech_list_tv_park -> showParkFilterDialog()

            R.id.high_tech_list_tv_park_floor -> showParkFloorFilterDialog()

            R.id.high_tech_list_tv_company_type -> showCompanyTypeFilterDialog()

            R.id.high_tech_list_tv_registered_age -> showRegisterAgeFilterDialog()

            // autoRefresh goes through onRefreshBegin, so a search always restarts at page 1.
            R.id.high_tech_list_btn_search -> {
                mRegisteredPlace = mEtRegisteredPlace!!.text.toString()
                mNameOrCapital = mEtNameOrCapital!!.text.toString()
                mPtrFrame!!.autoRefresh()
            }

            R.id.high_tech_list_btn_reset -> {
                // Clears the park choice and text search but keeps the floor, type and age
                // selections.
                yqEnterpriseFilter = null
                mTvPark!!.text = ""

                mEtRegisteredPlace!!.setText("")
                mEtNameOrCapital!!.setText("")
                mRegisteredPlace = ""
                mNameOrCapital = ""
                mPtrFrame!!.autoRefresh()
            }
        }
    }

    private fun showParkFilterDialog() {
        val parkFilterDialog = EnterpriseFilterDialog(this, "所属园区")
        parkFilterDialog.setData(yqList)
        parkFilterDialog.setOnEnterpriseFilterListener(object : EnterpriseFilterDialog.OnEnterpriseFilterListener {
            override fun onEnterpriseFilter(enterpriseFilter: EnterpriseFilter?) {
                // A null callback keeps the previous selection. A park choice does not reload by
                // itself and takes effect on the next refresh or search.
                if (enterpriseFilter != null) {
                    yqEnterpriseFilter = enterpriseFilter
                    mTvPark!!.text = enterpriseFilter.name
                }
            }
        })
        // Assigning the attributes back applies the full display width, and BOTTOM docks the
        // dialog to the screen's lower edge. The three other dialogs repeat this setup.
        val lp = parkFilterDialog.window!!.attributes
        lp.width = F.mDisplayWidth
        parkFilterDialog.window!!.attributes = lp
        parkFilterDialog.window!!.setGravity(Gravity.BOTTOM)
        parkFilterDialog.show()
    }

    private fun showParkFloorFilterDialog() {
        val filterDialog = EnterpriseFilterDialog(this, "园区楼层")
        filterDialog.setData(lcList)
        filterDialog.setOnEnterpriseFilterListener(object : EnterpriseFilterDialog.OnEnterpriseFilterListener {
            override fun onEnterpriseFilter(enterpriseFilter: EnterpriseFilter?) {
                if (enterpriseFilter != null) {
                    lcEnterpriseFilter = enterpriseFilter
                    mTvParkFloor!!.text = enterpriseFilter.name
                    // Unlike the park filter, picking a floor reloads from page 1 right away.
                    mPtrFrame!!.autoRefresh()
                }
            }
        })
        val lp = filterDialog.window!!.attributes
        lp.width = F.mDisplayWidth
        filterDialog.window!!.attributes = lp
        filterDialog.window!!.setGravity(Gravity.BOTTOM)
        filterDialog.show()
    }

    private fun showCompanyTypeFilterDialog() {
        val filterDialog = EnterpriseFilterDialog(this, "公司类型")
        filterDialog.setData(lxList)
        filterDialog.setOnEnterpriseFilterListener(object : EnterpriseFilterDialog.OnEnterpriseFilterListener {
            override fun onEnterpriseFilter(enterpriseFilter: EnterpriseFilter?) {
                if (enterpriseFilter != null) {
                    lxEnterpriseFilter = enterpriseFilter
                    mTvCompanyType!!.text = enterpriseFilter.name
                    mPtrFrame!!.autoRefresh()
                }
            }
        })
        val lp = filterDialog.window!!.attributes
        lp.width = F.mDisplayWidth
        filterDialog.window!!.attributes = lp
        filterDialog.window!!.setGravity(Gravity.BOTTOM)
        filterDialog.show()
    }

    private fun showRegisterAgeFilterDialog() {
        val filterDialog = EnterpriseFilterDialog(this, "注册年限")
        filterDialog.setData(zbList)
        filterDialog.setOnEnterpriseFilterListener(object : EnterpriseFilterDialog.OnEnterpriseFilterListener {
            override fun onEnterpriseFilter(enterpriseFilter: EnterpriseFilter?) {
                if (enterpriseFilter != null) {
                    zbEnterpriseFilter = enterpriseFilter
                    mTvRegisteredAge!!.text = enterpriseFilter.name
                    mPtrFrame!!.autoRefresh()
                }
            }
        })
        val lp = filterDialog.window!!.attributes
        lp.width = F.mDisplayWidth
        filterDialog.window!!.attributes = lp
        filterDialog.window!!.setGravity(Gravity.BOTTOM)
        filterDialog.show()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // position is used directly as an index into mEnterpriseList. The detail screen receives
        // the enterprise's searchId under Key.ARTICLE_ID.
        val enterprise = mEnterpriseList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ARTICLE_ID, enterprise.searchId)
        switchActivity(EnterpriseDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        // Only the enterprise list request gets parameters here, and any other api adds nothing.
        when (param.api) {
            API.USER_GET_EP_LIST -> {
                // Optional filters are sent only when chosen, while company_name, zc_address,
                // cl_time and page are sent on every list request, empty strings included.
                if (yqEnterpriseFilter != null) {
                    param.addParam("ss_yq", yqEnterpriseFilter!!.id)
                }

                param.addParam("company_name", mNameOrCapital)
                param.addParam("zc_address", mRegisteredPlace)

                if (lcEnterpriseFilter != null) {
                    param.addParam("yq_lc", lcEnterpriseFilter!!.id)
                }

                if (lxEnterpriseFilter != null) {
                    param.addParam("hy_lx", lxEnterpriseFilter!!.id)
                }

                param.addParam("cl_time", "")

                if (zbEnterpriseFilter != null) {
                    param.addParam("zc_cb", zbEnterpriseFilter!!.id)
                }

                // Matches the page that disposeResult later checks, e.g. 3 after two load-mores.
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The pull or load-more indicator is stopped first, so it ends on every outcome below,
        // including a null response.
        if (mPage == 1) {
            mPtrFrame!!.refreshComplete()
        } else {
            mPtrFrame!!.loadMoreComplete(true)
        }
        // A null response shows the generic request error and leaves the current list untouched.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            // A failed page is asked for again by the next load-more.
            if (mPage > 1) mPage--
            return
        }
        when (api) {
            API.USER_GET_EP_LIST -> {
                // A server-reported failure empties the list and disables load-more, even when it
                // answers a later page.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    mEnterpriseList.clear()
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mPtrFrame!!.setLoadMoreEnable(false)
                    return
                }
                // The raw response is parsed again into the typed list result. If that reports
                // failure, the method returns without changing the list.
                val eplist = fromJson(response, ResultEnterpriseList::class.java)
                if (!eplist.isSuccess) {
                    return
                }
                val listEnterprise = eplist.data
                if (listEnterprise != null) {
                    // Page 1 replaces everything, both the enterprises and the option lists. Later
                    // pages only append.
                    if (mPage == 1) {
                        yqList.clear()
                        lcList.clear()
                        lxList.clear()
                        zbList.clear()

                        mEnterpriseList.clear()
                    }

                    // Option lists are appended whenever filterList is present, so a later page
                    // that carries it adds to the lists rather than replacing them.
                    if (listEnterprise.filterList != null) {
                        yqList.addAll(listEnterprise.filterList!!.yqList)
                        lcList.addAll(listEnterprise.filterList!!.lcList)
                        lxList.addAll(listEnterprise.filterList!!.lxList)
                        zbList.addAll(listEnterprise.filterList!!.zbList)
                    }

                    val enterpriseList = listEnterprise.list
                    if (enterpriseList.isNotEmpty()) {
                        mEnterpriseList.addAll(enterpriseList)
                    }

                    mHfAdapter!!.notifyDataSetChangedHF()

                    // Load-more stays on while fewer rows are held than the server's count. With
                    // count 25 and pages of 10, 10 rows after page 1 and 20 after page 2 keep it
                    // on, and 25 after page 3 turns it off.
                    mPtrFrame!!.setLoadMoreEnable(mEnterpriseList.size < listEnterprise.count)
                }
            }
            else -> {}
        }
    }
}
