// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr.recyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an adapter with header views before its items. Item clicks report the position in the
 * wrapped adapter.
 */
class RecyclerAdapterWithHF(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The wrapped adapter's holder type is cast away so its holders can be created and bound
     * through this adapter.
     */
    @Suppress("UNCHECKED_CAST")
    private val mAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * Header views in display order; each one takes one position before the wrapped items.
     */
    private val mHeaders = ArrayList<View>()
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        // Changes announced by the wrapped adapter reach the list too.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Every kind of change is answered with a full refresh, so no position has to be
            // shifted by the header count.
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

    fun notifyDataSetChangedHF() {
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    /**
     * Example: 2 headers and 5 items give 7 positions, where 0-1 are headers and 2-6 are items
     * 0-4.
     */
    override fun getItemCount(): Int = mHeaders.size + mAdapter.itemCount

    override fun getItemViewType(position: Int): Int {
        // Header n gets type -3000 + n, so the wrapped adapter's own types must stay outside
        // -3000..-2001, which onCreateViewHolder treats as headers.
        return if (position < mHeaders.size) TYPE_HEADER + position
        else mAdapter.getItemViewType(position - mHeaders.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This range leaves room for up to 1000 headers.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + 1000) {
            // Headers live in a frame, so a view can move to a new holder when needed.
            val frame = FrameLayout(parent.context)
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(frame) {}
        }
        return mAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val inner = position - mHeaders.size
        if (inner < 0) {
            val view = mHeaders[position]
            val frame = holder.itemView as FrameLayout
            // A recycled frame may hold a different header, so the view is moved in only when it
            // is not already there, after leaving its old parent.
            if (view.parent !== frame) {
                (view.parent as? ViewGroup)?.removeView(view)
                frame.removeAllViews()
                frame.addView(view)
            }
            return
        }
        // Items are bound with their position in the wrapped adapter.
        mAdapter.onBindViewHolder(holder, inner)
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The position is read at click time because adapterPosition follows changes made
                // after binding; a holder that is no longer in the list gives a negative position
                // and is ignored.
                val pos = holder.adapterPosition - mHeaders.size
                if (pos >= 0 && pos < mAdapter.itemCount) mOnItemClickListener?.onItemClick(this, holder, pos)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int)
    }

    companion object {
        /**
         * A negative base keeps header types apart from the usual non-negative item types.
         */
        private const val TYPE_HEADER = -3000
    }
}
