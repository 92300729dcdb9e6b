/*
 * Shows Business entries as rows that expand and collapse. The adapter is also the click listener
 * for every row title: onBindViewHolder tags the title with its position, onClick flips that
 * position in mExpandMap and calls notifyDataSetChanged, and the rebind reads the map to choose
 * the arrow icon and whether the content block shows. Expansion is keyed by position, so if the
 * list changes it stays with the index, not with the entry.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.Business

/**
 * desc：商业引导 adapter
 */
class BusinessAdapter(private var mContext: Context, private var mBusinessList: ArrayList<Business>)
    : RecyclerView.Adapter<BusinessAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Missing keys mean collapsed; entries are never removed here.
     */
    var mExpandMap: MutableMap<Int, Boolean> = mutableMapOf() //是否打开
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_business, parent, false))
    }

    override fun getItemCount(): Int {
        return mBusinessList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mBusinessList[position]
        holder.setContent(item)
        val open = mExpandMap[position] ?: false // 取 打开状态 不存在，默认关闭
        // 标题
        holder.tvTitle!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (open) R.mipmap.right_arrow_down_black else R.mipmap.right_arrow_black, 0)
        // 内容
        holder.llContent!!.visibility = if (open) View.VISIBLE else View.GONE
        // 点击
        holder.llTitle!!.tag = position
        // The tag is rewritten on every bind because holders are recycled, so onClick reads the
        // row that the view shows now.
        holder.llTitle!!.setOnClickListener(this)

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var llTitle: View? = itemView.findViewById(R.id.item_business_ll_title)
        var tvTitle: TextView? = itemView.findViewById(R.id.item_business_tv_title)
        var llContent: View? = itemView.findViewById(R.id.item_business_ll_content)
        var tvDesc: TextView? = itemView.findViewById(R.id.item_business_tv_desc)
        var tvAdvice: TextView? = itemView.findViewById(R.id.item_business_tv_advice)
        var tvSupport: TextView? = itemView.findViewById(R.id.item_business_tv_support)

        fun setContent(item: Business){
            tvTitle!!.text = item.title
            tvDesc!!.text = item.desc
            tvAdvice!!.text = item.advice
            tvSupport!!.text = item.support
        }
    }

    override fun onClick(view: View?) {
        val position = view!!.tag as Int
        // Only the title id is handled; != true turns a missing or false entry into true and a
        // true entry into false.
        when(view.id){
            R.id.item_business_ll_title -> {
                // 切换 打开状态
                mExpandMap[position] = mExpandMap[position] != true
                // 刷新
                notifyDataSetChanged()
            }
        }
    }
}
