// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr

import android.view.View

/**
 * Decides whether a pull may start and is told when a refresh begins.
 */
interface PtrHandler {

    fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean

    fun onRefreshBegin(frame: PtrFrameLayout?)
}
