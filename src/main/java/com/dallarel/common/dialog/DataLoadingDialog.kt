package com.dallarel.common.dialog

import android.content.Context
import com.dallarel.common.R
import com.dallarel.common.dialog.effects.EffectsType

/**
 * A small spinner shown while a request runs; the screen dismisses it when the answer arrives.
 */
class DataLoadingDialog(context: Context?) : BaseDialog(context!!) {

    override fun getLayoutResID(): Int = R.layout.common_loading_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun initView() {
        mainView = findViewById(R.id.common_loading_main)
    }

    override fun setListener() {
        setCanceledOnTouchOutside(false)
    }
}
