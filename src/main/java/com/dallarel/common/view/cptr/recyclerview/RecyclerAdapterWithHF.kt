// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr.recyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an adapter with header views before its items and footer views after them. Item clicks
 * report the position in the wrapped adapter.
 */
class RecyclerAdapterWithHF(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val mAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val mHeaders = ArrayList<View>()
    private val mFooters = ArrayList<View>()
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        // Changes announced by the wrapped adapter reach the list too.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    fun addHeader(view: View?) {
        mHeaders.add(view!!)
        notifyDataSetChanged()
    }

    fun addFooter(view: View) {
        mFooters.add(view)
        notifyDataSetChanged()
    }

    fun notifyDataSetChangedHF() {
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int = mHeaders.size + mAdapter.itemCount + mFooters.size

    override fun getItemViewType(position: Int): Int {
        val inner = position - mHeaders.size
        return when {
            inner < 0 -> TYPE_HEADER + position
            inner >= mAdapter.itemCount -> TYPE_FOOTER + inner - mAdapter.itemCount
            else -> mAdapter.getItemViewType(inner)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (isHF(viewType)) {
            // Headers and footers live in a frame, so a view can move to a new holder when needed.
            val frame = FrameLayout(parent.context)
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(frame) {}
        }
        return mAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val inner = position - mHeaders.size
        if (inner < 0 || inner >= mAdapter.itemCount) {
            val view = if (inner < 0) mHeaders[position] else mFooters[inner - mAdapter.itemCount]
            val frame = holder.itemView as FrameLayout
            if (view.parent !== frame) {
                (view.parent as? ViewGroup)?.removeView(view)
                frame.removeAllViews()
                frame.addView(view)
            }
            return
        }
        mAdapter.onBindViewHolder(holder, inner)
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener {
                val pos = holder.adapterPosition - mHeaders.size
                if (pos >= 0 && pos < mAdapter.itemCount) mOnItemClickListener?.onItemClick(this, holder, pos)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // In a grid, headers and footers take a whole row.
        val lm = recyclerView.layoutManager as? GridLayoutManager ?: return
        val inner = lm.spanSizeLookup
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isHF(getItemViewType(position))) lm.spanCount
                else inner.getSpanSize(position - mHeaders.size)
            }
        }
    }

    private fun isHF(viewType: Int) = viewType >= TYPE_HEADER && viewType < TYPE_FOOTER + 1000

    interface OnItemClickListener {
        fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int)
    }

    companion object {
        private const val TYPE_HEADER = -3000
        private const val TYPE_FOOTER = -2000
    }
}
