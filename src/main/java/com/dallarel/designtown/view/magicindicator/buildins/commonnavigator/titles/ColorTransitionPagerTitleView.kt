// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.titles

import android.animation.ArgbEvaluator
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A title whose text colour blends from normalColor to selectedColor as its page comes in.
 */
class ColorTransitionPagerTitleView(context: Context) : TextView(context), IPagerTitleView {

    private val mEvaluator = ArgbEvaluator()
    var normalColor = 0
    var selectedColor = 0

    init {
        gravity = Gravity.CENTER
        setSingleLine()
    }

    override fun onSelected() = setTextColor(selectedColor)

    override fun onDeselected() = setTextColor(normalColor)

    override fun onEnter(enterPercent: Float) {
        setTextColor(mEvaluator.evaluate(enterPercent, normalColor, selectedColor) as Int)
    }

    override fun onLeave(leavePercent: Float) {
        setTextColor(mEvaluator.evaluate(leavePercent, selectedColor, normalColor) as Int)
    }
}
