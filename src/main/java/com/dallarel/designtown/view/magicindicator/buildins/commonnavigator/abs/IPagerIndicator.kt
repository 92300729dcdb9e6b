// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs

/**
 * Where a tab lies in the navigator: its bounds and the bounds of its text.
 */
class PositionData(val left: Int, val right: Int, val contentLeft: Int, val contentRight: Int)

/**
 * A view drawn over the tab row that follows the pager.
 */
interface IPagerIndicator {

    fun onPositionDataProvide(dataList: List<PositionData>)

    fun onPageScrolled(position: Int, positionOffset: Float)
}
