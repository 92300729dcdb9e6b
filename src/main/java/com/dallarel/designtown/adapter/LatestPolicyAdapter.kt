/*
 * Lists Policy items as title and publish-time rows and reports the articleId of a tapped row to
 * an OnArticleClickListener. Binding fills the row, puts articleId into the row's tag and
 * registers the adapter as the row's click handler. onClick then turns any tapped view back into
 * an id.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.Policy
import com.dallarel.designtown.view.IndexHeaderView

class LatestPolicyAdapter(
    context: Context,
    policyList: ArrayList<Policy>
) : RecyclerView.Adapter<LatestPolicyAdapter.MyHolder>(), View.OnClickListener {

    private var mListener: IndexHeaderView.OnArticleClickListener? = null

    private var mContext: Context
    private var mPolicyList: ArrayList<Policy>

    init {
        this.mContext = context
        this.mPolicyList = policyList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.item_latest_policy, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mPolicyList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val policy: Policy = mPolicyList[position]
        holder.setContent(policy)
        // Setting the tag on each bind keeps the id matched to the item when rows are recycled.
        holder.itemView.tag = policy.articleId
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // mListener is read at click time, so a tap before setOnArticleClickListener is simply
        // ignored.
        mListener?.onArticleClick(view!!.tag as Long)
    }

    fun setOnArticleClickListener(listener: IndexHeaderView.OnArticleClickListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvArticleTitle: TextView? = null
        var tvPublishedTime: TextView? = null

        init {
            // These lookups run once per holder; setContent's !! calls need the layout to contain
            // both ids.
            tvArticleTitle = itemView.findViewById(R.id.item_latest_policy_tv_article_title)
            tvPublishedTime = itemView.findViewById(R.id.item_latest_policy_tv_published_time)
        }

        fun setContent(item: Policy) {
            tvArticleTitle!!.text = item.articleTitle
            tvPublishedTime!!.text = item.publishedTime
        }
    }
}
