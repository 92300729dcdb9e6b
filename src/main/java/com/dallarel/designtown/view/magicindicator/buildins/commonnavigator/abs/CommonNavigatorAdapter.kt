// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/**
 * Supplies the tab count, one title view per tab and the indicator.
 */
abstract class CommonNavigatorAdapter {

    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context?, index: Int): IPagerTitleView

    abstract fun getIndicator(context: Context?): IPagerIndicator
}
