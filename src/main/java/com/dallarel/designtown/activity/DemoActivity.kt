/*
 * Empty screen built on the data-loading base. It colours the status bar and handles no clicks,
 * request parameters or results.
 */
package com.dallarel.designtown.activity

import android.view.View

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

class DemoActivity : DataLoadActivity(), View.OnClickListener {
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        // The id array is empty, so no click listeners are attached.
        val ids = intArrayOf()
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {

            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A missing response shows the shared error toast. Any other result reaches the empty else
        // branch.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {

            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_demo
    }
}
