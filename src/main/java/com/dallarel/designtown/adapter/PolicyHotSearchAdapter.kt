/*
 * Shows hot search keywords as tappable rows. Binding writes each row's list position into its
 * view tag and makes the adapter that row's click handler. A click reads the tag back and passes
 * only the position to the registered listener, so the listener has to look up the keyword in its
 * own copy of the list. Unlike the category list, a click here redraws nothing.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R

class PolicyHotSearchAdapter(private val mContext: Context,
                             private val mKeywordList: ArrayList<String>) : RecyclerView.Adapter<PolicyHotSearchAdapter.MyHolder>(),View.OnClickListener {

    var mSelectedPos = 0//记录当前选中的位置
    private var mListener: OnPolicyHotSearchItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_policy_hot_search, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mKeywordList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val keyword = mKeywordList[position]
        holder.setContent(keyword)
        holder.itemView.tag=position
        // One adapter instance handles clicks on every row, so the tag is the only link from a
        // clicked view back to its position.
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v!!.tag as Int
        if (mListener != null) {
            mListener!!.onPolicyHotSearchItemClick(position)
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.item_policy_hot_search_tv_name)
        fun setContent(item: String) {
            tvName!!.text =item
        }
    }

    fun setOnPolicyHotSearchItemClickListener(listener: OnPolicyHotSearchItemClickListener) {
        mListener = listener
    }

    interface OnPolicyHotSearchItemClickListener {
        fun onPolicyHotSearchItemClick(position: Int)
    }
}
