package com.dallarel.designtown.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the same spacing around every item: the map holds px values under the side keys below,
 * and a missing key means no space on that side.
 */
class SpacesItemDecoration(private val mSpaces: Map<String, Int>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(
            mSpaces[LEFT_DECORATION] ?: 0,
            mSpaces[TOP_DECORATION] ?: 0,
            mSpaces[RIGHT_DECORATION] ?: 0,
            mSpaces[BOTTOM_DECORATION] ?: 0
        )
    }

    companion object {
        const val TOP_DECORATION = "top_decoration"
        const val BOTTOM_DECORATION = "bottom_decoration"
        const val LEFT_DECORATION = "left_decoration"
        const val RIGHT_DECORATION = "right_decoration"
    }
}
