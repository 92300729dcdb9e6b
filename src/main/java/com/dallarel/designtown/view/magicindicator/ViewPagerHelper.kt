// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {

    /** Page scrolls and selections of the pager move the indicator. */
    fun bind(indicator: MagicIndicator?, viewPager: ViewPager?) {
        if (indicator == null || viewPager == null) return
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
        indicator.onPageSelected(viewPager.currentItem)
    }
}
