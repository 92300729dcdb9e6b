package com.dallarel.common.dialog

/** Told when the OK button of a HintDialog is tapped. */
interface OnHintListener {
    fun onHint()
}
