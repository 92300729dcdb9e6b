// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs

/**
 * A tab title. onEnter/onLeave get how far (0..1) the pager has moved onto or off its page.
 */
interface IPagerTitleView {

    fun onSelected()

    fun onDeselected()

    fun onEnter(enterPercent: Float)

    fun onLeave(leavePercent: Float)
}
