/*
 * Shows the user's activities, filtered by a status taken from the fragment arguments, in a
 * pull-to-refresh list that never pages. init reads the status, builds the RecyclerView with a
 * header/footer adapter wrapped around the shared mActivitiesList, then installs the refresh
 * handler. The refresh handler starts a GET_ACTIVITY_LIST load, and initParams puts status and
 * page on that request. disposeResult replaces the list contents with the parsed reply. Tapping a
 * row opens the detail screen for that activity's id.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.ActivitiesDetailActivity
import com.dallarel.designtown.adapter.MyActivitiesAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.MyActivities
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultMyActivities

class MyActivitiesFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvMyActivities: RecyclerView? = null
    private var mMyActivitiesAdapter: MyActivitiesAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private val mActivitiesList = ArrayList<MyActivities>()
    /**
     * Sent as "status" with each list request; stays 0 when the arguments are null or lack
     * Key.STATUS.
     */
    private var mStatus = 0

    /**
     * Nothing here changes this, so every request asks for page 1.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.fragment_my_activities

    /**
     * The order matters: setListener dereferences mPtrFrame and mHfAdapter with !!, so the views
     * must be built first.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        arguments?.let {
            mStatus = it.getInt(Key.STATUS, 0)
        }
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // With load-more off, a pull-to-refresh is the only way to reload, and it replaces the
        // whole list.
        mPtrFrame!!.setLoadMoreEnable(false)

        mRvMyActivities = findViewById(R.id.my_activities_rv_activities) as RecyclerView
        mRvMyActivities!!.layoutManager = LinearLayoutManager(mContext)
        val divider = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.divider_rv_divider)!!)
        mRvMyActivities!!.addItemDecoration(divider)

        // The adapter shares mActivitiesList, so disposeResult changes that list in place and then
        // notifies mHfAdapter.
        mMyActivitiesAdapter = MyActivitiesAdapter(mContext!!, mActivitiesList)
        mHfAdapter = RecyclerAdapterWithHF(mMyActivitiesAdapter!!)
        mRvMyActivities!!.adapter = mHfAdapter!!

        //自动刷新数据
        mPtrFrame!!.postDelayed({
            mPtrFrame!!.autoRefresh()
        }, 150)
    }


    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.GET_ACTIVITY_LIST, false)
            }
        })

        mHfAdapter!!.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // position is used directly as an index into mActivitiesList.
        val activities = mActivitiesList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ACTIVITY_ID, activities.activityId)
        switchActivity(ActivitiesDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_ACTIVITY_LIST -> {
                param.addParam("status", mStatus)
                param.addParam("page", mPage)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // Ending the refresh first means every return path below stops the spinner.
        mPtrFrame!!.refreshComplete()
        // With no response, only a toast is shown and the current rows stay as they are.
        if (null == response) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.GET_ACTIVITY_LIST -> {
                // res is taken to be non-null whenever a response string arrived.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    //刷新不成功，需清空列表数据
                    mActivitiesList.clear()
                    mHfAdapter!!.notifyDataSetChangedHF()
                    return
                }

                // The raw response is parsed again into the typed result; if that result is not a
                // success, the list is left untouched.
                val myActivities = fromJson(response, ResultMyActivities::class.java)
                if (!myActivities.isSuccess) {
                    return
                }

                // The list is cleared before data is checked, so a success with no data leaves an
                // empty list.
                mActivitiesList.clear()

                // On null data the elvis branch notifies the adapter and returns, showing the
                // now-empty list.
                val data = myActivities.data ?: return mHfAdapter!!.notifyDataSetChangedHF()

                val list = data.list
                if (!list.isEmpty()) {
                    mActivitiesList.addAll(list)
                }

                mHfAdapter!!.notifyDataSetChangedHF()
            }
            else -> {}
        }
    }
}
