// Stand-in for the ConvenientBanner library: only the members this app calls.
package com.dallarel.common.view.convenientbanner.listener

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
