/*
 * Inflates one item_dummy row for each Dummy in the given list and uses the list size as the item
 * count. The holder's setContent receives the item but writes nothing to the view, so every row
 * shows the layout exactly as inflated.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.designtown.R
import com.dallarel.designtown.model.Dummy

import java.util.ArrayList

class DummyAdapter(context: Context, dummyList : ArrayList<Dummy>) : RecyclerView.Adapter<DummyAdapter.MyHolder>() {
    private val mContext = context
    private val mDummyList = dummyList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_dummy, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mDummyList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var dummy = mDummyList[position]
        holder.setContent(dummy)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binding calls this for every position, but the empty body leaves the row unchanged from
         * one item to the next.
         */
        fun setContent(item: Dummy) {}
    }
}
