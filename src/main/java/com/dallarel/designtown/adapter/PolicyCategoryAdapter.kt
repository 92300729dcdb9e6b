/*
 * Shows policy categories as rows and keeps one of them selected. Binding writes each row's list
 * position into its view tag and makes the adapter that row's click handler. A click reads the tag
 * back, reports the position to the registered listener, stores it in mSelectedPos and then
 * redraws every row, so only the row at mSelectedPos is marked selected. The selection starts at
 * 0, so the first row is marked until a click happens.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.PolicyAll

class PolicyCategoryAdapter(private val mContext: Context,
                            private val mCategoryList:ArrayList<PolicyAll>) : RecyclerView.Adapter<PolicyCategoryAdapter.MyHolder>(),View.OnClickListener {
    //记录当前选中的位置
    var mSelectedPos = 0
    /**
     * Optional; while it is null, clicks still move the selection but no one is told.
     */
    private var mListener: OnPolicyCategoryItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_policy_category, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mCategoryList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val category = mCategoryList[position]
        holder.setContent(category)
        holder.itemView.tag=position
        holder.itemView.setOnClickListener(this)
        holder.itemView.isSelected = mSelectedPos == position
    }

    override fun onClick(v: View?) {
        // The listener runs before mSelectedPos is updated, so during the callback the field still
        // holds the previous position.
        val position = v!!.tag as Int
        if (mListener != null) {
            mListener!!.onPolicyCategoryItemClick(position)
        }
        mSelectedPos=position//记录当前选中的位置
        notifyDataSetChanged()//刷新
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.item_policy_category_tv_name)
        fun setContent(item: PolicyAll) {
            tvName!!.text =item.data.name
        }
    }

    fun setOnPolicyCategoryItemClickListener(listener: OnPolicyCategoryItemClickListener) {
        mListener = listener
    }

    interface OnPolicyCategoryItemClickListener {
        fun onPolicyCategoryItemClick(position: Int)
    }
}
