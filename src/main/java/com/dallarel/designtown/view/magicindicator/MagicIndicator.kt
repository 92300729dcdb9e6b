// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Holds a tab navigator and hands it the pager's scroll events (see ViewPagerHelper).
 */
class MagicIndicator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var navigator: CommonNavigator? = null
        set(value) {
            if (field != null) removeView(field)
            field = value
            if (value != null) addView(value, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        navigator?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
