/*
 * Shows a pull-to-refresh list whose header view holds two article groups, both filled from one
 * API call. init builds the views before wiring listeners, because setListener dereferences
 * mPtrFrame and mHeaderView with !!. A delayed autoRefresh fires the PtrHandler, which calls
 * loadData; the answer comes back through disposeResult, which ends the refresh and routes
 * matching groups into the header. Header buttons report clicks to onClick, which opens other
 * activities.
 */
package com.dallarel.designtown.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.ActivitiesReviewActivity
import com.dallarel.designtown.activity.HighTechListActivity
import com.dallarel.designtown.adapter.DummyAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.Dummy
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultHighTechList
import com.dallarel.designtown.view.HighTechHeaderView

class HighTechFragment : DataLoadFragment(), View.OnClickListener {

    private var mRvHighTech: RecyclerView? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private var mDummyAdapter: DummyAdapter? = null
    private var mHeaderView: HighTechHeaderView? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_high_tech
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // With load-more off, a pull-down refresh is the only thing that triggers a request.
        mPtrFrame!!.setLoadMoreEnable(false)
        mRvHighTech = findViewById(R.id.high_tech_rv_list) as RecyclerView
        mRvHighTech!!.layoutManager = LinearLayoutManager(mContext)
        val list = ArrayList<Dummy>()
        // The body list starts empty and nothing in this class adds items to it, so only the
        // header shows content.
        mDummyAdapter = DummyAdapter(mContext!!, list)
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter!!)
        mHeaderView = HighTechHeaderView(mContext!!)
        mHfAdapter!!.addHeader(mHeaderView)
        mRvHighTech!!.adapter = mHfAdapter
        // autoRefresh runs 150 ms after init through the frame's message queue, and it reaches
        // onRefreshBegin below just like a manual pull.
        mPtrFrame!!.postDelayed(object : Runnable {
            override fun run() {
                mPtrFrame!!.autoRefresh()
            }
        }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.SPECIAL_COLUMN_GET_ARTICLE_LIST, false)
            }
        })
        mHeaderView!!.setOnActionListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.high_tech_btn_more_activity -> switchActivity(ActivitiesReviewActivity::class.java, null)
            R.id.high_tech_btn_more_enterprise -> switchActivity(HighTechListActivity::class.java, null)
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Called first so the refresh indicator stops on every path, including the error toast and
        // the early returns below.
        mPtrFrame!!.refreshComplete()
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SPECIAL_COLUMN_GET_ARTICLE_LIST -> {
                // Both the generic result and the parsed ResultHighTechList must report success;
                // otherwise the header silently keeps its previous data.
                if (!res!!.isSuccess) return
                val result = fromJson(response, ResultHighTechList::class.java)
                if (!result.isSuccess) return
                result.data.forEach {
                    // Groups are matched by exact name, and any other name is ignored; if a name
                    // appears twice, the later group overwrites the earlier one's data.
                    if (it.name == "活动回顾") {
                        mHeaderView!!.setActivityData(it.articleList)
                    } else if (it.name == "园区企业介绍") {
                        mHeaderView!!.setEnterpriseData(it.articleList)
                    }
                }
            }
            else -> {}
        }
    }

}
