/*
 * Builds the header of an index screen from the index_header_view layout: a banner carousel, a
 * marquee, and three lists of latest policy graphics, policies and declarations. The constructor
 * inflates the layout. It then wires each RecyclerView to an adapter that holds one of the list
 * fields. The set…Data methods clear and refill those same lists in place and then notify the
 * adapter. A click on a list item, a marquee item or a banner opens an activity, passing the
 * article id or the banner's title and URL. Callers feed data through the setters and drive the
 * carousel with startTurning and stopTurning.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.view.convenientbanner.ConvenientBanner
import com.dallarel.common.view.convenientbanner.holder.CBViewHolderCreator
import com.dallarel.common.view.convenientbanner.listener.OnItemClickListener
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.DeclareArticleDetailActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailSecActivity
import com.dallarel.designtown.activity.WebActivity
import com.dallarel.designtown.adapter.IndexGraphicAdapter
import com.dallarel.designtown.adapter.LatestDeclareAdapter
import com.dallarel.designtown.adapter.LatestPolicyAdapter
import com.dallarel.designtown.adapter.YqNewsAdapter
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Banner
import com.dallarel.designtown.model.Declare
import com.dallarel.designtown.model.Policy
import com.dallarel.designtown.model.PolicyGraphic
import com.dallarel.designtown.model.YqNews
import com.dallarel.designtown.util.SpacesItemDecoration

class IndexHeaderView(
    context : Context,
    attrs : AttributeSet? = null
) : LinearLayout(context, attrs), OnItemClickListener {

    /**
     * Kept for building the adapters and intents; every click handler calls startActivity on it.
     */
    private var mContext = context
    /**
     * Created in init and handed to the banner in setBannerData; onItemClick indexes into it, so
     * it must match the pages the banner shows.
     */
    private var mBannerList : ArrayList<Banner>? = null
    /**
     * These three lists are passed to their adapters once in init and never reassigned, only
     * cleared and refilled, so each adapter keeps reading the current data.
     */
    private var mGraphicList = ArrayList<PolicyGraphic>()
    private var mLatestPolicyList = ArrayList<Policy>()
    private var mLatestDeclareList = ArrayList<Declare>()

    private var mConvenientBanner : ConvenientBanner<Banner> ?= null
    private var mIndexGraphicAdapter : IndexGraphicAdapter ?= null
    private var mPolicyAdapter : LatestPolicyAdapter ?= null
    private var mDeclareAdapter : LatestDeclareAdapter ?= null

    private var mMarqueeView: MarqueeView ?= null
    private var mRvGraphic: RecyclerView ?= null
    private var mRvPolicy: RecyclerView ?= null
    private var mRvDeclare: RecyclerView ?= null

    init {
        // Inflation has to come first, because init looks up every child by id and then
        // dereferences it with !!.
        View.inflate(mContext, R.layout.index_header_view, this)
        init()
    }

    private fun init() {
        mBannerList = ArrayList()
        mConvenientBanner = findViewById(R.id.index_convenient_banner)
        mConvenientBanner!!.setPointViewVisible(false)
        // Height keeps a 600:315 ratio to the screen width less the x120 dimension, plus y38. For
        // example, an available width of 960 px gives 960 / 600 * 315 = 504 px, plus y38, then
        // truncated to Int.
        val bannerParams : LayoutParams = LayoutParams(
            (LayoutParams.MATCH_PARENT),
            (((F.mDisplayWidth - resources.getDimensionPixelSize(R.dimen.x120)) / 600.toDouble() * 315 + resources.getDimensionPixelSize(R.dimen.y38)).toInt()))
        bannerParams.setMargins(0, resources.getDimensionPixelSize(R.dimen.y16), 0, 0)
        mConvenientBanner!!.layoutParams = bannerParams

        mMarqueeView = findViewById(R.id.index_marquee_view)

        mRvGraphic = findViewById(R.id.index_rv_graphic)
        // Three columns, which matches the cap of three items applied in
        // setLatestPolicyGraphicData.
        mRvGraphic!!.layoutManager = GridLayoutManager(mContext, 3)
        val decorationGraphicMap: HashMap<String, Int> = hashMapOf(
            SpacesItemDecoration.LEFT_DECORATION to resources.getDimensionPixelSize(R.dimen.x8),
            SpacesItemDecoration.RIGHT_DECORATION to resources.getDimensionPixelSize(R.dimen.x8)
        )
        mRvGraphic!!.addItemDecoration(SpacesItemDecoration(decorationGraphicMap))
        mIndexGraphicAdapter = IndexGraphicAdapter(mContext, mGraphicList)
        mIndexGraphicAdapter!!.setOnArticleClickListener(object : OnArticleClickListener {
            override fun onArticleClick(articleId: Long) {
                val intent = Intent(mContext, PolicyGraphicArticleDetailActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                intent.putExtra(Key.AB_TITLE, "政策图解")
                mContext.startActivity(intent)
            }
        })
        mRvGraphic!!.adapter = mIndexGraphicAdapter
        mRvGraphic!!.isFocusable = false

        mRvPolicy = findViewById(R.id.index_rv_policy)
        mRvPolicy!!.layoutManager = LinearLayoutManager(mContext)
        mPolicyAdapter = LatestPolicyAdapter(mContext, mLatestPolicyList)
        mPolicyAdapter!!.setOnArticleClickListener(object : OnArticleClickListener {
            override fun onArticleClick(articleId: Long) {
                val intent = Intent(mContext, PolicyGraphicArticleDetailSecActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                // Policy articles open the second detail activity with type 9; the marquee opens
                // the same activity with type 11.
                intent.putExtra(Key.ARTICLE_TYPE, 9)
                intent.putExtra(Key.AB_TITLE, "最新政策")
                mContext.startActivity(intent)
            }
        })
        mRvPolicy!!.adapter = mPolicyAdapter
        mRvPolicy!!.isFocusable = false

        mRvDeclare = findViewById(R.id.index_rv_declare)
        mRvDeclare!!.layoutManager = LinearLayoutManager(mContext)
        mDeclareAdapter = LatestDeclareAdapter(mContext, mLatestDeclareList)
        mDeclareAdapter!!.setOnArticleClickListener(object : OnArticleClickListener {
            override fun onArticleClick(articleId: Long) {
                val intent = Intent(mContext, DeclareArticleDetailActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                intent.putExtra(Key.AB_TITLE, "最新申报")
                mContext.startActivity(intent)
            }
        })
        mRvDeclare!!.adapter = mDeclareAdapter
        mRvDeclare!!.isFocusable = false
    }

    /**
     * 将数据加载的图片轮播栏中
     */
    fun setBannerData(data : ArrayList<Banner>) {
        // The list is cleared even when data is empty, so an empty call leaves the banner with no
        // pages; the isNotEmpty check only skips a no-op addAll.
        mBannerList!!.clear()
        if (data.isNotEmpty()) mBannerList!!.addAll(data)
        // Each call registers the pages again and sets this view as the item click listener; the
        // creator builds one BannerImageHolderView per page.
        mConvenientBanner!!.setPages(CBViewHolderCreator { BannerImageHolderView() }, mBannerList)
            .setOnItemClickListener(this)
    }

    /**
     * 轮播栏实现点击事件接口
     */
    override fun onItemClick(position: Int) {
        // position indexes mBannerList directly, so it is only valid while the banner's pages come
        // from the latest setBannerData call.
        val banner = mBannerList!![position]
        val intent = Intent(mContext, WebActivity::class.java)
        intent.putExtra(Key.WEB_TITLE, banner.title)
        intent.putExtra(Key.WEB_URL, banner.url)
        mContext.startActivity(intent)
    }
    /**
     * 为view添加点击事件
     */
    fun setOnActionListener(listener : OnClickListener) {
        // The same listener is attached to all seven views, so it has to tell them apart by the
        // clicked view, for example by its id.
        findViewById<View>(R.id.index_tv_policy_list).setOnClickListener(listener)
        findViewById<View>(R.id.index_tv_policy_graphic).setOnClickListener(listener)
        findViewById<View>(R.id.index_tv_service_list).setOnClickListener(listener)
        findViewById<View>(R.id.index_tv_high_tech).setOnClickListener(listener)
        findViewById<View>(R.id.index_ll_latest_policy_graphic).setOnClickListener(listener)
        findViewById<View>(R.id.index_ll_latest_policy).setOnClickListener(listener)
        findViewById<View>(R.id.index_ll_latest_declare).setOnClickListener(listener)
    }

    fun startTurning() {
        // Starts auto-turning with 5000 as the interval and also starts the marquee; stopTurning
        // stops only the banner, so the marquee keeps scrolling.
        mConvenientBanner!!.startTurning(5000)
        mMarqueeView!!.startScroll()
    }

    fun stopTurning() {
        mConvenientBanner!!.stopTurning()
    }

    fun setMarqueeData(data : ArrayList<YqNews>) {
        // A new adapter is built on each call and replaces the previous one on the marquee, and
        // scrolling is then started again.
        val adapter = YqNewsAdapter()
        adapter.setData(data, 2)
        adapter.setOnArticleClickListener(object : OnArticleClickListener {
            override fun onArticleClick(articleId: Long) {
                val intent = Intent(mContext, PolicyGraphicArticleDetailSecActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                intent.putExtra(Key.ARTICLE_TYPE, 11)
                intent.putExtra(Key.AB_TITLE, "园区新闻")
                mContext.startActivity(intent)
            }
        })
        mMarqueeView!!.setAdapter(adapter)
        mMarqueeView!!.startScroll()
    }

    fun setLatestPolicyGraphicData(data : ArrayList<PolicyGraphic>) {
        mGraphicList.clear()
        // Keeps at most three items: five items yield the first three, two items yield both.
        // subList is only a view of data, but addAll copies its elements into the owned list.
        if (data.size > 3) mGraphicList.addAll(data.subList(0, 3))
        else mGraphicList.addAll(data)
        mIndexGraphicAdapter!!.notifyDataSetChanged()
    }

    fun setLatestPolicyData(data : ArrayList<Policy>) {
        mLatestPolicyList.clear()
        // Same rule as the graphic list but capped at four; the declaration list below also keeps
        // four.
        if (data.size > 4) mLatestPolicyList.addAll(data.subList(0, 4))
        else mLatestPolicyList.addAll(data)
        mPolicyAdapter!!.notifyDataSetChanged()
    }

    fun setLatestDeclareData(data : ArrayList<Declare>) {
        mLatestDeclareList.clear()
        if (data.size > 4) mLatestDeclareList.addAll(data.subList(0, 4))
        else mLatestDeclareList.addAll(data)
        mDeclareAdapter!!.notifyDataSetChanged()
    }

    /**
     * Callback shared by the three list adapters and the marquee adapter; each passes the clicked
     * article's id, which becomes the ARTICLE_ID extra of the started activity.
     */
    interface OnArticleClickListener {
        fun onArticleClick(articleId : Long)
    }
}
