/*
 * Shows a pull-to-refresh list of activities for one of two categories picked from a radio group,
 * and opens a detail screen when a row is tapped. A refresh can start automatically 150 ms after
 * setup or after a radio change. Each refresh calls loadData for ACTIVITY_LIST, the base class
 * collects request fields through initParams, and the reply arrives in disposeResult, which
 * refills mActivityList and notifies the wrapping adapter. mActivityList is the one list shared by
 * the inner adapter and the click handler. Load-more is off, and every request asks for page 1.
 */
package com.dallarel.designtown.fragment

import android.os.Bundle
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.ActivitiesDetailActivity
import com.dallarel.designtown.adapter.ActivitiesAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Activities
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultActivities

/**
 * 活动报名。
 */
class ActivitiesApplyFragment : DataLoadFragment(), RadioGroup.OnCheckedChangeListener,
        RecyclerAdapterWithHF.OnItemClickListener {

    private var mRadioGroup: RadioGroup? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvActivities: RecyclerView? = null

    private var mActivitiesAdapter: ActivitiesAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    private val mActivityList = ArrayList<Activities>()

    /**
     * Sent as category_id on each request: 20 matches the park-activities radio button and 21 the
     * other one, and 20 is the starting value, so the first automatic refresh uses it.
     */
    private var mCategoryId = 20

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_activities_apply
    }

    private fun initView() {
        mRadioGroup = findViewById(R.id.activities_apply_rg) as RadioGroup
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // With load-more off, the list changes only through a pull-down or programmatic refresh.
        mPtrFrame!!.setLoadMoreEnable(false)
        mRvActivities = findViewById(R.id.activities_rv_activities) as RecyclerView
        mRvActivities!!.layoutManager = LinearLayoutManager(mContext)
        // The adapter keeps a reference to mActivityList, so clearing and refilling that list in
        // disposeResult changes what is drawn once the wrapper is notified.
        mActivitiesAdapter = ActivitiesAdapter(mContext!!, mActivityList)
        mHfAdapter = RecyclerAdapterWithHF(mActivitiesAdapter!!)
        mRvActivities!!.adapter = mHfAdapter
        // autoRefresh runs the PtrHandler's onRefreshBegin, so this posted call is what starts the
        // first load.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {
        mRadioGroup!!.setOnCheckedChangeListener(this)
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.ACTIVITY_LIST, false)
            }
        })
        mHfAdapter!!.setOnItemClickListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.activities_apply_rb_park_activities -> mCategoryId = 20
            R.id.activities_apply_rb_other_activities -> mCategoryId = 21
        }
        // Any checked change reloads with whatever mCategoryId now holds; an id not matched above
        // keeps the previous category.
        mPtrFrame!!.autoRefresh()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        // The click position is used directly as an index into mActivityList.
        val activities = mActivityList[position]
        val bundle = Bundle()
        bundle.putLong(Key.ACTIVITY_ID, activities.activityId)
        switchActivity(ActivitiesDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ACTIVITY_LIST -> {
                // Only category_id varies, and it is read when the request is built, so it follows
                // the latest radio choice.
                param.addParam("timeRange", "3")
                param.addParam("statusRange", "3")
                param.addParam("orderBy", "1")
                param.addParam("page", "1")
                param.addParam("category_id", mCategoryId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The refresh indicator is stopped before any early return, so it also stops on a null
        // response or a failed parse.
        mPtrFrame!!.refreshComplete()

        // A null response shows the error toast and leaves the current rows on screen.
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.ACTIVITY_LIST -> {
                if (res!!.isSuccess) {
                    val activities = fromJson(response, ResultActivities::class.java)
                    // When the parsed body reports failure or has no data, it returns silently and
                    // the old rows stay.
                    if (!activities.isSuccess) {
                        return
                    }
                    val data = activities.data ?: return
                    // Clearing comes before the emptiness check, so an empty list from the server
                    // empties the screen.
                    mActivityList.clear()
                    val list = data.list
                    if (!list.isEmpty()) {
                        mActivityList.addAll(list)
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                } else {
                    // On a failed result the server message is shown and the list is emptied.
                    showToast(res.msg)
                    mActivityList.clear()
                    mHfAdapter!!.notifyDataSetChangedHF()
                }
            }
            else -> {}
        }
    }
}
