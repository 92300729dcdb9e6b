/*
 * Builds the home screen: a pull-to-refresh RecyclerView whose content arrives through an
 * IndexHeaderView header wrapped around an initially empty DummyAdapter. A refresh fires five
 * loadData requests. It starts by itself shortly after init, or when the user pulls down.
 * disposeResult routes each reply by its API value to one header setter (banner, marquee, policy
 * graphic, latest policy, latest declare), and every reply ends the refresh indicator. Taps inside
 * the header come back to onClick, which opens the matching activity. Header turning starts in
 * onResume or when the fragment is shown again, and stops in onStop.
 */
package com.dallarel.designtown.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.PtrDefaultHandler
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.ConsultServiceActivity
import com.dallarel.designtown.activity.DeclareCenterActivity
import com.dallarel.designtown.activity.HighTechListActivity
import com.dallarel.designtown.activity.PolicyGraphicActivity
import com.dallarel.designtown.activity.PolicyListActivity
import com.dallarel.designtown.adapter.DummyAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.Dummy
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultBanner
import com.dallarel.designtown.result.ResultLatestDeclare
import com.dallarel.designtown.result.ResultLatestPolicy
import com.dallarel.designtown.result.ResultPolicyGraphic
import com.dallarel.designtown.result.ResultYqNews
import com.dallarel.designtown.view.IndexHeaderView

class IndexFragment : DataLoadFragment(), View.OnClickListener {

    private var mDummyAdapter: DummyAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    private var mHeaderView: IndexHeaderView? = null

    private var mLlAb: LinearLayout? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvIndex: RecyclerView? = null


    override fun getLayoutResID(): Int {
        return R.layout.fragment_index
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(activity!!, true)

        // The action bar extends under the translucent status bar
        mLlAb = findViewById(R.id.index_ll_ab) as LinearLayout
        // Height is the status bar height plus the y100 dimension, and the same status bar height
        // is used as top padding. For example, with a 72 px status bar and y100 at 100 px, the bar
        // is 172 px tall and its content starts 72 px down.
        mLlAb!!.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb!!.setPadding(0, statusBarHeight, 0, 0)

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // Only pull-down refresh is used here; loading more at the bottom is turned off.
        mPtrFrame!!.setLoadMoreEnable(false)
        mRvIndex = findViewById(R.id.index_rv_index) as RecyclerView
        mRvIndex!!.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts with an empty list. The shown content is filled through the header's
        // setters in disposeResult.
        mDummyAdapter = DummyAdapter(mContext!!, ArrayList<Dummy>())
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter!!)

        mHeaderView = IndexHeaderView(mContext!!)
        // The header must be added before the wrapped adapter is set on the RecyclerView, so it
        // appears as the first row.
        mHfAdapter!!.addHeader(mHeaderView!!)

        mRvIndex!!.adapter = mHfAdapter
        // The 150 ms post runs after init has also called setListener, so the PtrHandler is
        // already installed when autoRefresh fires and onRefreshBegin issues the first requests.
        mPtrFrame!!.postDelayed(object : Runnable {
            override fun run() {
                mPtrFrame!!.autoRefresh()
            }
        }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            // A manual pull starts a refresh while the list is at its top, as autoRefresh does.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return super.checkCanDoRefresh(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Each of the five requests answers separately through disposeResult. The order of
                // these calls does not fix the order in which the header sections get filled.
                loadData(API.SPECIAL_COLUMN_GET_SLIDE_LIST, false)
                loadData(API.INDEX_YQ_NEWS, false)
                loadData(API.GET_ZCTJ_CHILD_CATEGORY, false)
                loadData(API.INDEX_LATEST_POLICY_ARTICLE_LIST, false)
                loadData(API.INDEX_LATEST_DECLARE_ARTICLE_LIST, false)
            }
        })

        // The header forwards its clickable views to this fragment, so their ids are the ones
        // handled in onClick.
        mHeaderView!!.setOnActionListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.index_tv_policy_list -> switchActivity(PolicyListActivity::class.java, null)

            R.id.index_tv_service_list -> switchActivity(ConsultServiceActivity::class.java, null)

            R.id.index_tv_high_tech -> switchActivity(HighTechListActivity::class.java, null)

            R.id.index_tv_policy_graphic -> switchActivity(PolicyGraphicActivity::class.java, null)

            // Both the latest-policy block and the latest policy-graphic block open the same
            // PolicyGraphicActivity. Any id not listed is ignored.
            R.id.index_ll_latest_policy,
            R.id.index_ll_latest_policy_graphic -> switchActivity(PolicyGraphicActivity::class.java, null)

            R.id.index_ll_latest_declare -> switchActivity(DeclareCenterActivity::class.java, null)

            else -> {
            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // refreshComplete runs before any check, so a null, failed or unparsable reply still ends
        // the pull-to-refresh indicator.
        mPtrFrame!!.refreshComplete()

        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.SPECIAL_COLUMN_GET_SLIDE_LIST -> {
                // Each branch checks success twice: first on the base Result passed in, then on
                // the typed result parsed from the raw response. Either failure leaves that header
                // section unchanged.
                if (!res!!.isSuccess)
                    return
                val banner = fromJson(response, ResultBanner::class.java)
                if (!banner.isSuccess)
                    return
                mHeaderView!!.setBannerData(banner.data)
            }
            API.INDEX_YQ_NEWS -> {
                if (!res!!.isSuccess)
                    return
                val news = fromJson(response, ResultYqNews::class.java)
                if (!news.isSuccess)
                    return
                mHeaderView!!.setMarqueeData(news.data)
            }
            API.GET_ZCTJ_CHILD_CATEGORY -> {
                if (!res!!.isSuccess)
                    return
                val graphic = fromJson(response, ResultPolicyGraphic::class.java)
                if (!graphic.isSuccess)
                    return
                // If data is null or holds no category nothing is shown. Otherwise only the first
                // category's article list is used.
                val first = graphic.data?.list?.firstOrNull() ?: return
                mHeaderView!!.setLatestPolicyGraphicData(first.articleList)
            }
            API.INDEX_LATEST_POLICY_ARTICLE_LIST -> {
                if (!res!!.isSuccess)
                    return
                val policy = fromJson(response, ResultLatestPolicy::class.java)
                if (!policy.isSuccess)
                    return
                val data = policy.data
                // Latest policy and latest declare data are passed to the header as they are,
                // without a null check here, unlike the policy-graphic branch.
                mHeaderView!!.setLatestPolicyData(data)
            }
            API.INDEX_LATEST_DECLARE_ARTICLE_LIST -> {
                if (!res!!.isSuccess)
                    return
                val declare = fromJson(response, ResultLatestDeclare::class.java)
                if (!declare.isSuccess)
                    return
                val data = declare.data
                mHeaderView!!.setLatestDeclareData(data)
            }

            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The status bar setting is activity-wide and MineFragment recolors it, so the
            // translucent style is applied again each time this fragment becomes visible.
            StatusBarCompat.translucentStatusBar(activity!!, true)
            mHeaderView!!.startTurning()
        }
    }

    override fun onResume() {
        super.onResume()

        mHeaderView!!.startTurning()
    }

    override fun onStop() {
        super.onStop()

        // Turning stops here and is restarted from onResume or onHiddenChanged(false).
        mHeaderView!!.stopTurning()
    }
}
