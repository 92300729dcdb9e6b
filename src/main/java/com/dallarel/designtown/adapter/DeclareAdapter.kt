/*
 * Shows a list of Declare records in a RecyclerView: onCreateViewHolder inflates an item_declare
 * row, and onBindViewHolder takes the record at the row position and hands it to the holder, which
 * writes four text fields. The item count is the list size. The adapter keeps the caller's list
 * instance, so later changes to that list change what is shown.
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

import java.util.ArrayList

class DeclareAdapter(context: Context, declareList : ArrayList<Declare>) : RecyclerView.Adapter<DeclareAdapter.MyHolder>() {
    private val mContext = context
    private val mDeclareList = declareList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_declare, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mDeclareList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val declare = mDeclareList[position]
        holder.setContent(declare)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and reused when the row is rebound; setContent
         * dereferences all four with !!, so item_declare must contain every one of these ids.
         */
        var tvCategoryName: TextView? = itemView.findViewById(R.id.item_declare_tv_category_name)
        var tvYsEndTime: TextView? = itemView.findViewById(R.id.item_declare_tv_ys_end_time)
        var tvZzEndTime: TextView? = itemView.findViewById(R.id.item_declare_tv_zz_end_time)
        var tvArticleTitle: TextView? = itemView.findViewById(R.id.item_declare_tv_article_title)

        fun setContent(item: Declare) {
            tvCategoryName!!.text = item.categoryName
            // Both end times are shown with a fixed label appended directly after the value, with
            // no separator between them.
            tvYsEndTime!!.text = item.ysEndTime + "预审截止"
            tvZzEndTime!!.text = item.zzEndTime + "最终截止"
            tvArticleTitle!!.text = item.articleTitle
        }
    }
}
