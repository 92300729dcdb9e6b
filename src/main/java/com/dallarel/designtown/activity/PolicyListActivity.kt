/*
 * Shows a policy list screen whose data goes only to a header view, filled from one
 * pull-to-refresh request. initView puts an empty DummyAdapter inside a header/footer adapter,
 * adds the header and schedules an automatic refresh. setListener installs the refresh handler
 * that calls loadData for POLICY_GET_ZCHB_FIRST. disposeResult ends the refresh, filters the
 * returned "data" array and passes the result to the header. Load-more is turned off, so a refresh
 * is the only thing that fetches data.
 */
package com.dallarel.designtown.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.DummyAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.PolicyAll
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.view.PolicyListHeaderView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class PolicyListActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int = R.layout.activity_policy_list

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame!!.setLoadMoreEnable(false)

        mRvPolicy = findViewById(R.id.policy_list_rv_policy)
        mRvPolicy!!.layoutManager = LinearLayoutManager(this)
        // The list adapter starts with an empty ArrayList and nothing here adds to it; the rows
        // shown come from the header added to the wrapping adapter.
        mDummyAdapter = DummyAdapter(this, ArrayList())
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter!!)
        mHeaderView = PolicyListHeaderView(this)
        mHfAdapter!!.addHeader(mHeaderView)
        mRvPolicy!!.adapter = mHfAdapter

        mPtrFrame!!.apply {
            // Because the refresh is posted, it starts only after init has returned, so the
            // handler from setListener is already installed when the refresh begins.
            postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
        }
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.POLICY_GET_ZCHB_FIRST, false)
            }
        })

        intArrayOf(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvPolicy: RecyclerView? = null
    private var mDummyAdapter: DummyAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private var mHeaderView: PolicyListHeaderView? = null

    /**
     * 完成数据返回后的处理
     *
     * @param api      对应的api
     * @param res      返回的Result
     * @param response 返回的字符串
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The refresh indicator is released first, so it stops on every outcome, including a null
        // response or a failed result.
        mPtrFrame!!.refreshComplete()
        // A null response only shows the error toast; the header keeps whatever data it had.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.POLICY_GET_ZCHB_FIRST -> {
                // Success is read by parsing response again, not from res; a failed result returns
                // quietly and leaves the header unchanged.
                val r = fromJson(response, Result::class.java)
                if (!r.isSuccess) return

                // Entries whose "id" is 0 are dropped. For example, ids [0, 3, 5] keep only the
                // entries 3 and 5. getJSONArray and getInt throw a JSONException if "data" or an
                // entry's "id" is absent.
                val dataArray = JSONObject(response).getJSONArray("data")
                val list = java.util.ArrayList<JSONObject>()
                (0 until dataArray.length()).forEach {
                    val obj = dataArray[it] as JSONObject
                    if (obj.getInt("id") != 0)
                        list.add(obj)
                }

                // The kept JSONObjects are written back to a JSON array string and then read by
                // F.fromJson as a list of PolicyAll, keeping their original order.
                val dataList = F.fromJson<java.util.ArrayList<PolicyAll>>(JSONArray(list).toString(), object : TypeToken<List<PolicyAll>>() {}.type)
                mHeaderView!!.apply {
                    // The category data gets the whole filtered list, even when it is empty.
                    setCategoryData(dataList)

                    // The first entry kept after filtering fills the levels; with none kept, the
                    // levels are left as they are.
                    dataList.firstOrNull()?.let { setPolicyLevelData(it) }
                }
            }
            else -> {
            }
        }
    }

}
