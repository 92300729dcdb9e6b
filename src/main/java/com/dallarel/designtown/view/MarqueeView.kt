package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper
import com.dallarel.designtown.adapter.YqNewsAdapter

/**
 * Vertical news ticker: one page per adapter page, each sliding up out of view as the next slides
 * in. ViewFlipper stops on its own while detached or hidden.
 */
class MarqueeView(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {

    init {
        flipInterval = 3000
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    fun setAdapter(adapter: YqNewsAdapter) {
        stopFlipping()
        removeAllViews()
        for (page in 0 until adapter.getCount()) addView(adapter.getView(this, page))
    }

    /**
     * Starts flipping when there is more than one page to show.
     */
    fun startScroll() {
        if (childCount > 1 && !isFlipping) startFlipping()
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = 500 }
}
