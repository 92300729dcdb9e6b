// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr

import android.view.View

/**
 * A pull may start only while the content cannot scroll any further up.
 */
abstract class PtrDefaultHandler : PtrHandler {

    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        return content != null && !content.canScrollVertically(-1)
    }
}
