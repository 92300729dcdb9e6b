// Stand-in for the magic indicator library: only the members this app calls.
package com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.PositionData

/**
 * A line along the bottom under the current tab, sliding between tabs as the pager scrolls.
 * mode MODE_MATCH_EDGE spans the whole tab, MODE_WRAP_CONTENT only its text.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Line colours cycle by page position; the default is a single opaque black.
     */
    private var mColors = intArrayOf(0xFF000000.toInt())
    private var mPositions: List<PositionData> = emptyList()
    private var mLeft = 0f
    private var mRight = 0f
    var mode = MODE_MATCH_EDGE
    /**
     * In pixels: 3 dp times the screen density.
     */
    var lineHeight = 3 * resources.displayMetrics.density

    fun setColors(vararg colors: Int) {
        // An empty call keeps the old colours, so the modulo in onPageScrolled never divides by
        // zero.
        if (colors.isNotEmpty()) mColors = colors
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        mPositions = dataList
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        if (mPositions.isEmpty()) return
        // Both indices are clamped, so on the last tab the next tab is the same one and the line
        // does not move.
        val current = mPositions[position.coerceIn(0, mPositions.size - 1)]
        val next = mPositions[(position + 1).coerceIn(0, mPositions.size - 1)]
        // Linear blend between two tabs: current 0..100 and next 100..220 at offset 0.5 give a
        // line from 50 to 160.
        mLeft = start(current) + (start(next) - start(current)) * positionOffset
        mRight = end(current) + (end(next) - end(current)) * positionOffset
        // coerceAtLeast(0) keeps a negative position from giving a negative colour index.
        mPaint.color = mColors[position.coerceAtLeast(0) % mColors.size]
        invalidate()
    }

    private fun start(p: PositionData) = (if (mode == MODE_WRAP_CONTENT) p.contentLeft else p.left).toFloat()

    private fun end(p: PositionData) = (if (mode == MODE_WRAP_CONTENT) p.contentRight else p.right).toFloat()

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until the positions give a positive width; the line fills the bottom
        // lineHeight pixels.
        if (mRight > mLeft) canvas.drawRect(mLeft, height - lineHeight, mRight, height.toFloat(), mPaint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
