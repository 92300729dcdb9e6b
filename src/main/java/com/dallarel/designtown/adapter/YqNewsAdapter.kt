package com.dallarel.designtown.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dallarel.designtown.R
import com.dallarel.designtown.model.YqNews
import com.dallarel.designtown.view.IndexHeaderView

/**
 * Pages of park news titles for MarqueeView: each page shows up to mPerPage titles, and a tap on
 * a title reports its article id.
 */
class YqNewsAdapter : View.OnClickListener {

    private var mNewsList: List<YqNews> = emptyList()
    private var mPerPage = 1
    private var mListener: IndexHeaderView.OnArticleClickListener? = null

    /**
     * For example 5 news at 2 per page give 3 pages, the last holding one title.
     */
    fun setData(data: List<YqNews>, perPage: Int) {
        mNewsList = data
        mPerPage = maxOf(perPage, 1)
    }

    fun getCount(): Int = (mNewsList.size + mPerPage - 1) / mPerPage

    fun getView(parent: ViewGroup, page: Int): View {
        val pageView = LinearLayout(parent.context)
        pageView.orientation = LinearLayout.VERTICAL
        val inflater = LayoutInflater.from(parent.context)
        val from = page * mPerPage
        for (news in mNewsList.subList(from, minOf(from + mPerPage, mNewsList.size))) {
            val item = inflater.inflate(R.layout.item_yq_news, pageView, false)
            item.findViewById<TextView>(R.id.item_yq_news_tv_title).text = news.articleTitle
            item.tag = news.articleId
            item.setOnClickListener(this)
            pageView.addView(item)
        }
        return pageView
    }

    override fun onClick(v: View?) {
        mListener?.onArticleClick(v!!.tag as Long)
    }

    fun setOnArticleClickListener(listener: IndexHeaderView.OnArticleClickListener) {
        mListener = listener
    }
}
