// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.PositionData

/**
 * A horizontally scrolling row of the adapter's titles with its indicator drawn over them. The
 * selected title is kept in view.
 */
class CommonNavigator(context: Context) : FrameLayout(context) {

    /**
     * The title row and the indicator layer share one frame inside this scroll view, so the
     * indicator scrolls with the titles and uses the same x coordinates.
     */
    private val mScrollView = HorizontalScrollView(context)
    private val mTitleContainer = LinearLayout(context)
    private val mIndicatorContainer = FrameLayout(context)
    private val mTitles = ArrayList<IPagerTitleView>()
    private var mIndicator: IPagerIndicator? = null
    /**
     * The last selected index and the last scroll offset; onLayout replays them to the indicator
     * so a relayout keeps the line where it was.
     */
    private var mCurrentIndex = 0
    private var mCurrentOffset = 0f

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            // Any assignment rebuilds every title and the indicator, even if the value is null or
            // the same adapter.
            build()
        }

    init {
        mScrollView.isHorizontalScrollBarEnabled = false
        // Fill-viewport stretches the content to the navigator's width when the titles are
        // narrower than it.
        mScrollView.isFillViewport = true
        val content = FrameLayout(context)
        content.addView(mTitleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        content.addView(mIndicatorContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mScrollView.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(mScrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun build() {
        // Everything is cleared before the null check, so a null adapter leaves an empty
        // navigator.
        mTitleContainer.removeAllViews()
        mIndicatorContainer.removeAllViews()
        mTitles.clear()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            mTitles.add(title)
            mTitleContainer.addView(title as View, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        mIndicator = adapter.getIndicator(context)
        mIndicatorContainer.addView(mIndicator as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Keeps the old selection inside the new tab count, e.g. index 4 with 3 titles becomes 2;
        // with no titles the upper bound is raised to 0 so the range stays valid.
        mCurrentIndex = mCurrentIndex.coerceIn(0, (mTitles.size - 1).coerceAtLeast(0))
        mTitles.forEachIndexed { i, t -> if (i == mCurrentIndex) t.onSelected() else t.onDeselected() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Titles have their final bounds only now; the indicator takes them from here.
        val positions = mTitles.map {
            val view = it as View
            // The text span is centred on the title: a title from 100 to 220 with text 60 wide
            // gives PositionData(100, 220, 130, 190); titles that are not TextViews use their full
            // width.
            val textWidth = if (view is TextView) view.paint.measureText(view.text.toString()).toInt() else view.width
            val center = (view.left + view.right) / 2
            PositionData(view.left, view.right, center - textWidth / 2, center + textWidth / 2)
        }
        mIndicator?.onPositionDataProvide(positions)
        // Replaying the stored index and offset redraws the line against the new positions.
        mIndicator?.onPageScrolled(mCurrentIndex, mCurrentOffset)
    }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        mCurrentOffset = positionOffset
        mIndicator?.onPageScrolled(position, positionOffset)
        // During a scroll from page position to position+1, the leaving title and the entering one
        // both blend by the offset, and every other title is reset to its deselected look.
        mTitles.forEachIndexed { i, t ->
            when (i) {
                position -> t.onLeave(positionOffset)
                position + 1 -> t.onEnter(positionOffset)
                else -> t.onDeselected()
            }
        }
    }

    fun onPageSelected(position: Int) {
        // Out-of-range positions are ignored, which covers any call made before an adapter is set.
        if (position !in mTitles.indices) return
        mCurrentIndex = position
        mCurrentOffset = 0f
        mTitles.forEachIndexed { i, t -> if (i == position) t.onSelected() else t.onDeselected() }
        mIndicator?.onPageScrolled(position, 0f)
        val view = mTitles[position] as View
        // Aims the title's centre at the middle of the scroll view; HorizontalScrollView clamps
        // the target, so tabs near either end stop at that edge.
        mScrollView.smoothScrollTo((view.left + view.right) / 2 - mScrollView.width / 2, 0)
    }
}
