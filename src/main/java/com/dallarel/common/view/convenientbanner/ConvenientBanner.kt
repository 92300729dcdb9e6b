// Stand-in for the ConvenientBanner library: only the members this app calls.
package com.dallarel.common.view.convenientbanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dallarel.common.view.convenientbanner.holder.CBViewHolderCreator
import com.dallarel.common.view.convenientbanner.listener.OnItemClickListener

/**
 * A page carousel on a ViewPager with a row of dots. startTurning moves to the next page at a fixed
 * interval (wrapping to the first); a touch pauses it until the finger lifts.
 */
class ConvenientBanner<T>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mViewPager = ViewPager(context)
    private val mPointGroup = LinearLayout(context)
    /**
     * Holds a copy of the list passed to setPages, so later changes to the caller's list do not
     * reach the pager.
     */
    private var mDatas: List<T> = emptyList()
    private var mCreator: CBViewHolderCreator<T>? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Says whether auto-turning is on; a touch only removes the posted task and leaves this flag
     * set.
     */
    private var mTurning = false
    /**
     * Milliseconds between turns, as given to startTurning.
     */
    private var mTurningTime = 0L

    private val mTurnTask = object : Runnable {
        override fun run() {
            // Example: with 3 pages and page 2 showing, the next turn goes to (2 + 1) % 3 = 0.
            val count = mDatas.size
            // A tick that runs after turning was switched off stops here and does not post itself
            // again.
            if (!mTurning) return
            // Keeps ticking while there are too few pages, so pages set later still turn.
            if (count > 1) mViewPager.currentItem = (mViewPager.currentItem + 1) % count
            // The task posts itself again, so one repeating chain keeps running.
            postDelayed(this, mTurningTime)
        }
    }

    init {
        addView(mViewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        lp.bottomMargin = dp(8)
        addView(mPointGroup, lp)
        // Until setPages runs, the adapter sees an empty list, so instantiateItem is never called
        // while mCreator is still null.
        mViewPager.adapter = BannerAdapter()
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Dots are redrawn on every page change, including changes made by the turn task.
            override fun onPageSelected(position: Int) = updatePoints()
        })
    }

    fun setPages(creator: CBViewHolderCreator<T>, datas: List<T>?): ConvenientBanner<T> {
        mCreator = creator
        mDatas = ArrayList(datas ?: emptyList())
        // The adapter returns POSITION_NONE, so this notify makes the pager rebuild every page.
        mViewPager.adapter!!.notifyDataSetChanged()
        // Falls back to the first page when the new list is too short for the current position,
        // for example page 4 with 3 new pages.
        if (mViewPager.currentItem >= mDatas.size) mViewPager.currentItem = 0
        mPointGroup.removeAllViews()
        // Adds one 6dp dot with 3dp margins on each side per page; an empty list leaves no dots.
        for (i in mDatas.indices) {
            val point = View(context)
            val lp = LinearLayout.LayoutParams(dp(6), dp(6))
            lp.setMargins(dp(3), 0, dp(3), 0)
            mPointGroup.addView(point, lp)
        }
        updatePoints()
        return this
    }

    fun setPointViewVisible(visible: Boolean): ConvenientBanner<T> {
        mPointGroup.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): ConvenientBanner<T> {
        mOnItemClickListener = listener
        return this
    }

    fun startTurning(autoTurningTime: Long): ConvenientBanner<T> {
        mTurningTime = autoTurningTime
        mTurning = true
        // Removing the task first keeps a repeated startTurning from starting a second chain of
        // ticks.
        removeCallbacks(mTurnTask)
        postDelayed(mTurnTask, mTurningTime)
        return this
    }

    fun stopTurning() {
        mTurning = false
        removeCallbacks(mTurnTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // A finger down removes the pending tick, but mTurning stays set.
            MotionEvent.ACTION_DOWN -> removeCallbacks(mTurnTask)
            // The next turn comes a full interval after the finger lifts; nothing is posted if
            // turning was off.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (mTurning) postDelayed(mTurnTask, mTurningTime)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun updatePoints() {
        for (i in 0 until mPointGroup.childCount) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            // The current page's dot is white and the others are half-transparent white.
            dot.setColor(if (i == mViewPager.currentItem) Color.WHITE else 0x80FFFFFF.toInt())
            mPointGroup.getChildAt(i).background = dot
        }
    }

    /**
     * The result rounds down; for example, 6dp at density 2.75 is 16px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private inner class BannerAdapter : PagerAdapter() {

        override fun getCount() = mDatas.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        // Pages are rebuilt after setPages.
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = mCreator!!.createHolder()
            val view = holder.createView(context)
            // Each page gets a fresh holder, and the page position indexes mDatas directly.
            holder.UpdateUI(context, position, mDatas[position])
            // The click reports the page's position in the data list.
            view.setOnClickListener { mOnItemClickListener?.onItemClick(position) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
