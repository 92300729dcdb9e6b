package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.CheckOption

/**
 * desc：自查单 提交 时 选项 adapter
 */
class CheckOptionAdapter(private var mContext: Context, private var mOptionList: ArrayList<CheckOption>)
    : RecyclerView.Adapter<CheckOptionAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check_option, parent, false))
    }

    override fun getItemCount(): Int {
        return mOptionList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mOptionList[position]
        // The old listener is removed before the group shows this item, so a recycled group does
        // not write this item's state into the item it showed before; then it writes into this one.
        holder.rg!!.setOnCheckedChangeListener(null)
        holder.setContent(item)
        // Yes stores 1, anything else 0, changing the list entry in place.
        holder.rg!!.setOnCheckedChangeListener { _, checkedId ->
            item.checked = if (checkedId == R.id.item_check_option_rb_yes) 1 else 0
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var tvName: TextView? = itemView.findViewById(R.id.item_check_option_tv_name)
        var rg: RadioGroup? = itemView.findViewById(R.id.item_check_option_rg)

        fun setContent(item: CheckOption){
            tvName!!.text = item.name
            // Only 0 shows as "no"; any other value selects "yes".
            rg!!.check(if (item.checked==0) R.id.item_check_option_rb_no else R.id.item_check_option_rb_yes)
        }
    }
}
