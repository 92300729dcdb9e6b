package com.dallarel.common.dialog

/** Told which button of a NewAlertDialog was tapped. */
interface OnNewClickListener {
    fun onLeftClick()
    fun onRightClick()
}
