// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * The frame with a one-line text header that follows the pull state.
 */
class PtrClassicFrameLayout(context: Context, attrs: AttributeSet?) : PtrFrameLayout(context, attrs) {

    private val mTvHeader = TextView(context)

    init {
        mTvHeader.gravity = Gravity.CENTER
        mTvHeader.textSize = 14f
        mTvHeader.setTextColor(Color.GRAY)
        mTvHeader.text = "下拉刷新"
        setHeaderView(mTvHeader)
    }

    override fun onStateChanged(state: Int) {
        mTvHeader.text = when (state) {
            STATE_RELEASE -> "释放刷新"
            STATE_REFRESHING -> "正在刷新..."
            STATE_COMPLETE -> "刷新完成"
            else -> "下拉刷新"
        }
    }
}
