// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr.loadmore

/**
 * Called when the list reaches its last item while load-more is enabled.
 */
fun interface OnLoadMoreListener {
    fun loadMore()
}
