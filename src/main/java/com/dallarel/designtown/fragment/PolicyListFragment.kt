/*
 * Shows a pull-to-refresh list of policy categories whose content sits in a header view above an
 * adapter that starts empty. init builds the views and then installs the refresh handler. A
 * delayed auto refresh triggers onRefreshBegin, which requests POLICY_GET_ZCHB_FIRST through
 * loadData. disposeResult ends the refresh, keeps the response's data entries with a non-zero id,
 * converts them to PolicyAll objects and hands them to the header.
 */
package com.dallarel.designtown.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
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
import org.json.JSONArray
import org.json.JSONObject

class PolicyListFragment : DataLoadFragment() {
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvPolicy: RecyclerView? = null
    private var mDummyAdapter: DummyAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    private var mHeaderView: PolicyListHeaderView? = null

    override fun init() {
        // initView must run first, because setListener dereferences mPtrFrame with !! and only
        // initView assigns it.
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_policy_list
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mPtrFrame!!.setLoadMoreEnable(false)

        mRvPolicy = findViewById(R.id.policy_list_rv_policy) as RecyclerView
        mRvPolicy!!.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts with an empty list, so the visible content comes from the header
        // added to the wrapping adapter.
        mDummyAdapter = DummyAdapter(mContext!!, ArrayList())
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter!!)
        mHeaderView = PolicyListHeaderView(mContext!!)
        mHfAdapter!!.addHeader(mHeaderView!!)
        mRvPolicy!!.adapter = mHfAdapter

        // The auto refresh is posted 150 ms later, after init has returned, so the handler from
        // setListener is in place when it fires.
        mPtrFrame!!.postDelayed(Runnable { mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.POLICY_GET_ZCHB_FIRST, false)
            }
        })
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // The refresh indicator is stopped before any check, so it also ends on a null response or
        // a failed result.
        mPtrFrame!!.refreshComplete()
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.POLICY_GET_ZCHB_FIRST -> {
                val res = fromJson(response, Result::class.java)
                if (!res.isSuccess) {
                    // An unsuccessful result leaves the header unchanged and shows no message.
                    return
                }
                val list = ArrayList<JSONObject>()
                // 获取到 id != 0 的 category
                val jsonArray = JSONObject(response).getJSONArray("data")
                // For data ids [0, 3, 5], the entries with 3 and 5 are kept in order. getInt
                // throws JSONException if an entry has no numeric id.
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray[i] as JSONObject
                    if (item.getInt("id") != 0) {
                        list.add(item)
                    }
                }
                // The kept objects are serialized back to a JSON string so they can be parsed
                // again with a List<PolicyAll> type token.
                val json = JSONArray(list).toString()
                val type = object : TypeToken<List<PolicyAll>>() {}.type
                val categoryData = F.fromJson(json, type) as ArrayList<PolicyAll>

                mHeaderView!!.setCategoryData(categoryData)
                // The first category with a non-zero id fills the level data; with none, the levels
                // are left as they are.
                categoryData.firstOrNull()?.let { mHeaderView!!.setPolicyLevelData(it) }
            }
            else -> {}
        }
    }
}
