/*
 * Lists Article items as rows that show only a title, and passes the tapped row's articleId to an
 * OnPolicyArticleItemClickListener. Binding writes the id into the row's tag and makes the adapter
 * the row's click handler. As a result one onClick serves every row and gets the id back from the
 * tag.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.Article

class PolicyArticleAdapter(
    context: Context,
    articleList: ArrayList<Article>
) : RecyclerView.Adapter<PolicyArticleAdapter.MyHolder>(), View.OnClickListener {

    private var mListener: OnPolicyArticleItemClickListener? = null

    private var mContext: Context
    private var mArticleList: ArrayList<Article>

    init {
        this.mContext = context
        this.mArticleList = articleList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.item_policy_article, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mArticleList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val article: Article = mArticleList[position]
        holder.setContent(article)
        // The tag is rewritten when a row is recycled for another article, so a tap always reports
        // the current one.
        holder.itemView.tag = article.articleId
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // If no listener has been set, the tap is dropped.
        mListener?.onPolicyArticleItemClick(view!!.tag as Long)
    }

    fun setOnPolicyArticleItemClickListener(listener: OnPolicyArticleItemClickListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView? = null

        init {
            tvTitle = itemView.findViewById(R.id.item_policy_article_tv_title)
        }

        fun setContent(item: Article) {
            tvTitle!!.text = item.articleTitle
        }
    }

    /**
     * Gives the receiver only the article id, not the row position or the Article object.
     */
    interface OnPolicyArticleItemClickListener {
        fun onPolicyArticleItemClick(articleId: Long)
    }
}
