/*
 * Inflates a header layout holding two vertical article lists and keeps each list's rows in its
 * own ArrayList, which that list's adapter reads. The constructor's init block inflates the layout
 * and then calls init(), which looks up the RecyclerViews and wires their adapters. Callers push
 * new rows through setEnterpriseData and setActivityData; tapping a row opens
 * HighTechDetailActivity with the article id and a title that depends on which list was tapped.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.activity.HighTechDetailActivity
import com.dallarel.designtown.adapter.HighTechArticleAdapter
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.Article

class HighTechHeaderView constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var mContext: Context
    private var mRvEnterprise: RecyclerView? = null
    private var mRvActivities: RecyclerView? = null
    /**
     * Each adapter gets this exact list instance, so later updates clear and refill it rather than
     * assigning a new list.
     */
    private val mEnterpriseList = ArrayList<Article>()
    private val mActivityList = ArrayList<Article>()
    private var mEnterpriseAdapter: HighTechArticleAdapter? = null
    private var mActivityAdapter: HighTechArticleAdapter? = null

    /**
     * Needs the inflated layout, since findViewById returns views from it; both lists are set up
     * the same way and differ only in view id, backing list and detail title.
     */
    private fun init() {
        mRvEnterprise = findViewById(R.id.high_tech_rv_enterprise)
        mRvEnterprise!!.layoutManager = LinearLayoutManager(mContext)
        mEnterpriseAdapter = HighTechArticleAdapter(mContext, mEnterpriseList)
        mEnterpriseAdapter!!.setOnHighTechArticleItemClickListener(object :
            HighTechArticleAdapter.OnHighTechArticleItemClickListener {
            override fun onHighTechArticleItemClick(articleId: Long) {
                val intent = Intent(mContext, HighTechDetailActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                // This fixed title is passed under Key.AB_TITLE so the detail screen can show
                // which list the article came from.
                intent.putExtra(Key.AB_TITLE, "高企专栏")
                mContext.startActivity(intent)
            }
        })
        mRvEnterprise!!.adapter = mEnterpriseAdapter
        mRvEnterprise!!.isFocusable = false

        mRvActivities = findViewById(R.id.high_tech_rv_activities)
        mRvActivities!!.layoutManager = LinearLayoutManager(mContext)
        mActivityAdapter = HighTechArticleAdapter(mContext, mActivityList)
        mActivityAdapter!!.setOnHighTechArticleItemClickListener(object :
            HighTechArticleAdapter.OnHighTechArticleItemClickListener {
            override fun onHighTechArticleItemClick(articleId: Long) {
                val intent = Intent(mContext, HighTechDetailActivity::class.java)
                intent.putExtra(Key.ARTICLE_ID, articleId)
                intent.putExtra(Key.AB_TITLE, "活动回顾")
                mContext.startActivity(intent)
            }
        })
        mRvActivities!!.adapter = mActivityAdapter
        mRvActivities!!.isFocusable = false
    }

    /**
     * One listener serves both "more" buttons, so it has to tell them apart by the clicked view's
     * id.
     */
    fun setOnActionListener(listener: OnClickListener) {
        val arrId = intArrayOf(
            R.id.high_tech_btn_more_enterprise,
            R.id.high_tech_btn_more_activity
        )
        for (i in arrId) {
            findViewById<View>(i).setOnClickListener(listener)
        }
    }

    /**
     * An empty list clears every row; notifyDataSetChanged makes the adapter rebind all rows from
     * the refilled list.
     */
    fun setEnterpriseData(data: ArrayList<Article>) {
        mEnterpriseList.clear()
        if (!data.isEmpty()) {
            mEnterpriseList.addAll(data)
        }
        mEnterpriseAdapter!!.notifyDataSetChanged()
    }

    fun setActivityData(data: ArrayList<Article>) {
        mActivityList.clear()
        if (!data.isEmpty()) {
            mActivityList.addAll(data)
        }
        mActivityAdapter!!.notifyDataSetChanged()
    }

    /**
     * Kotlin runs initializers in declaration order, so the lists above already exist when init()
     * builds the adapters from them.
     */
    init {
        mContext = context
        View.inflate(mContext, R.layout.high_tech_header_view, this)
        init()
    }
}
