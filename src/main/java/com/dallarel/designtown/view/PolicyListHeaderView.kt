/*
 * Builds a header view with a four-column grid of policy categories above four titled article
 * lists, and fills them from PolicyAll data. Callers supply categories through setCategoryData and
 * one category's contents through setPolicyLevelData. Tapping a category reruns setPolicyLevelData
 * for that entry, and tapping an article opens PolicyListArticleDetailActivity with that article's
 * id. The backing lists are owned here and shared by reference with their adapters, so each update
 * clears and refills them in place and then notifies the adapter.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.PolicyListArticleDetailActivity
import com.dallarel.designtown.adapter.PolicyArticleAdapter
import com.dallarel.designtown.adapter.PolicyCategoryAdapter
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Article
import com.dallarel.designtown.model.PolicyAll
import com.dallarel.designtown.util.SpacesItemDecoration

/**
 * Acts as the click listener for its own five adapters, so it needs no outside callbacks to react
 * to taps.
 */
class PolicyListHeaderView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), PolicyCategoryAdapter.OnPolicyCategoryItemClickListener, PolicyArticleAdapter.OnPolicyArticleItemClickListener {
    private val mContext: Context

    //init views
    private var mRvCategory: RecyclerView? = null
    private var mTvLevel1: TextView? = null
    private var mRvLevel1: RecyclerView? = null
    private var mTvLevel2: TextView? = null
    private var mRvLevel2: RecyclerView? = null
    private var mTvLevel3: TextView? = null
    private var mRvLevel3: RecyclerView? = null
    private var mTvLevel4: TextView? = null
    private var mRvLevel4: RecyclerView? = null
    /**
     * Only these containers have their visibility switched, which hides a level's title and list
     * together.
     */
    private var mLlLevel1: View? = null
    private var mLlLevel2: View? = null
    private var mLlLevel3: View? = null
    private var mLlLevel4: View? = null

    //init data
    private val mCategoryList = ArrayList<PolicyAll>()
    /**
     * Each list is handed once to its adapter in initView, so the adapter always reads these same
     * objects and sees changes only after a notify call.
     */
    private val mPolicyArticleList1: ArrayList<Article> = ArrayList()
    private val mPolicyArticleList2: ArrayList<Article> = ArrayList()
    private val mPolicyArticleList3: ArrayList<Article> = ArrayList()
    private val mPolicyArticleList4: ArrayList<Article> = ArrayList()

    //init adapters
    private var mCategoryAdapter: PolicyCategoryAdapter? = null
    private var mPolicyArticleAdapter1: PolicyArticleAdapter? = null
    private var mPolicyArticleAdapter2: PolicyArticleAdapter? = null
    private var mPolicyArticleAdapter3: PolicyArticleAdapter? = null
    private var mPolicyArticleAdapter4: PolicyArticleAdapter? = null
    /**
     * Must run after the layout is inflated, because initView looks up children with findViewById
     * and the !! calls throw if a view is missing.
     */
    private fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mRvCategory = findViewById(R.id.policy_list_rv_category)
        // Four categories per row, with the same x2 dimension used as spacing on all four sides of
        // each cell.
        mRvCategory!!.layoutManager = GridLayoutManager(mContext, 4)
        val decorationMap = HashMap<String, Int>()
        val decoration_px = resources.getDimensionPixelSize(R.dimen.x2)
        decorationMap[SpacesItemDecoration.LEFT_DECORATION] = decoration_px
        decorationMap[SpacesItemDecoration.RIGHT_DECORATION] = decoration_px
        decorationMap[SpacesItemDecoration.TOP_DECORATION] = decoration_px
        decorationMap[SpacesItemDecoration.BOTTOM_DECORATION] = decoration_px
        mRvCategory!!.addItemDecoration(SpacesItemDecoration(decorationMap))
        mCategoryAdapter = PolicyCategoryAdapter(mContext, mCategoryList)
        mRvCategory!!.adapter = mCategoryAdapter
        // The grid and the four article lists are all made non-focusable.
        mRvCategory!!.isFocusable = false

        mLlLevel1 = findViewById(R.id.policy_list_ll_level_1)
        mTvLevel1 = findViewById(R.id.policy_list_tv_level_1)
        mRvLevel1 = findViewById(R.id.policy_list_rv_level_1)
        mRvLevel1!!.layoutManager = LinearLayoutManager(mContext)
        mPolicyArticleAdapter1 = PolicyArticleAdapter(mContext, mPolicyArticleList1)
        mRvLevel1!!.adapter = mPolicyArticleAdapter1
        mRvLevel1!!.isFocusable = false

        mLlLevel2 = findViewById(R.id.policy_list_ll_level_2)
        mTvLevel2 = findViewById(R.id.policy_list_tv_level_2)
        mRvLevel2 = findViewById(R.id.policy_list_rv_level_2)
        mRvLevel2!!.layoutManager = LinearLayoutManager(mContext)
        mPolicyArticleAdapter2 = PolicyArticleAdapter(mContext, mPolicyArticleList2)
        mRvLevel2!!.adapter = mPolicyArticleAdapter2
        mRvLevel2!!.isFocusable = false

        mLlLevel3 = findViewById(R.id.policy_list_ll_level_3)
        mTvLevel3 = findViewById(R.id.policy_list_tv_level_3)
        mRvLevel3 = findViewById(R.id.policy_list_rv_level_3)
        mRvLevel3!!.layoutManager = LinearLayoutManager(mContext)
        mPolicyArticleAdapter3 = PolicyArticleAdapter(mContext, mPolicyArticleList3)
        mRvLevel3!!.adapter = mPolicyArticleAdapter3
        mRvLevel3!!.isFocusable = false

        mLlLevel4 = findViewById(R.id.policy_list_ll_level_4)
        mTvLevel4 = findViewById(R.id.policy_list_tv_level_4)
        mRvLevel4 = findViewById(R.id.policy_list_rv_level_4)
        mRvLevel4!!.layoutManager = LinearLayoutManager(mContext)
        mPolicyArticleAdapter4 = PolicyArticleAdapter(mContext, mPolicyArticleList4)
        mRvLevel4!!.adapter = mPolicyArticleAdapter4
        mRvLevel4!!.isFocusable = false
    }

    /**
     * Registers this view with every adapter, so these two callbacks receive every tap.
     */
    private fun setListener() {
        mCategoryAdapter!!.setOnPolicyCategoryItemClickListener(this)
        mPolicyArticleAdapter1!!.setOnPolicyArticleItemClickListener(this)
        mPolicyArticleAdapter2!!.setOnPolicyArticleItemClickListener(this)
        mPolicyArticleAdapter3!!.setOnPolicyArticleItemClickListener(this)
        mPolicyArticleAdapter4!!.setOnPolicyArticleItemClickListener(this)
    }

    /**
     * The position indexes mCategoryList directly, so it has to match the list last passed to
     * setCategoryData.
     */
    override fun onPolicyCategoryItemClick(position: Int) {
        setPolicyLevelData(mCategoryList[position])
    }

    override fun onPolicyArticleItemClick(articleId: Long) {
        val intent = Intent(mContext, PolicyListArticleDetailActivity::class.java)
        //传递id
        intent.putExtra(Key.ARTICLE_ID, articleId)
        // The detail screen receives a fixed title under Key.AB_TITLE together with the article
        // id.
        intent.putExtra(Key.AB_TITLE, "政策汇编")
        mContext.startActivity(intent)
    }

    /**
     * 设置分类数据
     */
    fun setCategoryData(policyAllList: ArrayList<PolicyAll>) {
        // Copies into the list the adapter already holds instead of keeping the caller's list, so
        // later changes by the caller do not reach the grid.
        mCategoryList.clear()
        mCategoryList.addAll(policyAllList)
        // The highlight returns to the first category, but no level lists are loaded here; the
        // caller must call setPolicyLevelData for the category that should be shown.
        mCategoryAdapter!!.mSelectedPos = 0
        mCategoryAdapter!!.notifyDataSetChanged()
    }

    /**
     * 设置政策不同等级的列表数据
     */
    fun setPolicyLevelData(policyAll: PolicyAll) {
        // Clears all four lists first so nothing from the previous category remains in a slot that
        // this category leaves empty.
        mPolicyArticleList1.clear()
        mPolicyArticleList2.clear()
        mPolicyArticleList3.clear()
        mPolicyArticleList4.clear()
        // Entries are matched by exact name, and entries with any other name are ignored. When two
        // entries share a name, their articles are concatenated.
        val list = policyAll.data.data
        //国家级政策
        var nationalList: MutableList<Article> = ArrayList()
        //省级政策
        var provinceList: MutableList<Article> = ArrayList()
        // National and provincial articles are held in local lists during the loop because their
        // slot can only be chosen once it is known whether a national entry exists at all.
        var isNational = false
        var isProvince = false
        var isCity = false
        var isDistrict = false
        // The order of entries does not matter, since each name always maps to the same staging
        // list or slot.
        for (policyLevel in list) {
            if (policyLevel.name == "国家级政策") {
                //国家级政策
                nationalList.addAll(policyLevel.articleList)
                isNational = true
            }
            if (policyLevel.name == "省级政策") {
                //省级政策
                provinceList.addAll(policyLevel.articleList)
                isProvince = true
            }
            if (policyLevel.name == "市级政策") {
                //市级政策
                mPolicyArticleList3.addAll(policyLevel.articleList)
                isCity = true
            }
            if (policyLevel.name == "区级政策") {
                //区级政策
                mPolicyArticleList4.addAll(policyLevel.articleList)
                isDistrict = true
            }
        }
        // Slot 1 shows national articles when there are any, otherwise provincial ones. Slot 2
        // shows provincial articles only alongside national ones. If neither level is present,
        // both slots are hidden.
        mLlLevel1!!.visibility = if (isNational || isProvince) VISIBLE else GONE
        // Example: data with 3 provincial and 2 city articles and no national entry gives slot 1
        // titled provincial with 3 rows, slot 2 hidden, slot 3 visible with 2 rows, and slot 4
        // hidden.
        if (isNational) {
            //存在国家级政策
            mTvLevel1!!.text = "国家级政策"
            mPolicyArticleList1.addAll(nationalList)
            if (isProvince) {
                //存在省级政策
                mTvLevel2!!.text = "省级政策"
                mPolicyArticleList2.addAll(provinceList)
                mLlLevel2!!.visibility = VISIBLE
            } else {
                mLlLevel2!!.visibility = GONE
            }
        } else {
            if (isProvince) {
                //不存在国家级政策，存在省级政策
                mTvLevel1!!.text = "省级政策"
                mPolicyArticleList1.addAll(provinceList)
            }
            mLlLevel2!!.visibility = GONE
        }
        // City and district articles were put straight into lists 3 and 4 during the loop, so only
        // the title and visibility are set here.
        if (isCity) {
            mTvLevel3!!.text = "市级政策"
            mLlLevel3!!.visibility = VISIBLE
        } else {
            mLlLevel3!!.visibility = GONE
        }
        if (isDistrict) {
            mTvLevel4!!.text = "区级政策"
            mLlLevel4!!.visibility = VISIBLE
        } else {
            mLlLevel4!!.visibility = GONE
        }
        // All four adapters are notified, including those of hidden slots, and every hidden slot's
        // list is empty at this point.
        mPolicyArticleAdapter1!!.notifyDataSetChanged()
        mPolicyArticleAdapter2!!.notifyDataSetChanged()
        mPolicyArticleAdapter3!!.notifyDataSetChanged()
        mPolicyArticleAdapter4!!.notifyDataSetChanged()
    }

    /**
     * The init block runs in declaration order after the property initializers above, so the lists
     * already exist when the adapters are built. Inflation must happen before init(), or
     * findViewById returns null.
     */
    init {
        mContext = context
        inflate(mContext, R.layout.policy_list_header_view, this)
        init()
    }
}
