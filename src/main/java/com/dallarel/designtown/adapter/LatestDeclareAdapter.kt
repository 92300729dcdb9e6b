/*
 * Shows Declare items as rows holding a title and a publish time, and passes a tapped row's
 * article id to one listener. onCreateViewHolder inflates the row, and onBindViewHolder fills it
 * and stores articleId in the row's tag. The adapter is itself the click handler for every row, so
 * onClick reads the id back from the tag. The list is kept by reference, so the caller edits it
 * and then notifies the adapter.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.Declare
import com.dallarel.designtown.view.IndexHeaderView

class LatestDeclareAdapter(
    context: Context,
    declareList: ArrayList<Declare>
) : RecyclerView.Adapter<LatestDeclareAdapter.MyHolder>(), View.OnClickListener {

    private var mListener: IndexHeaderView.OnArticleClickListener? = null

    private var mContext: Context
    private var mDeclareList: ArrayList<Declare>

    init {
        this.mContext = context
        this.mDeclareList = declareList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.item_latest_declare, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mDeclareList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val declare: Declare = mDeclareList[position]
        holder.setContent(declare)
        // The tag is rewritten on every bind, so a recycled row always reports the id of the item
        // it now shows.
        holder.itemView.tag = declare.articleId
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The listener is read when the tap happens, so it can be set before or after binding;
        // with none set the tap does nothing.
        mListener?.onArticleClick(view!!.tag as Long)
    }

    fun setOnArticleClickListener(listener: IndexHeaderView.OnArticleClickListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvArticleTitle: TextView? = null
        var tvPublishedTime: TextView? = null

        init {
            // Both views are looked up once per holder, so rebinding a recycled row only sets
            // text.
            tvArticleTitle = itemView.findViewById(R.id.item_latest_declare_tv_article_title)
            tvPublishedTime = itemView.findViewById(R.id.item_latest_declare_tv_published_time)
        }

        fun setContent(item: Declare) {
            tvArticleTitle!!.text = item.articleTitle
            tvPublishedTime!!.text = item.publishedTime
        }
    }

}
