/*
 * Skeleton data-loading fragment: it inflates its layout, registers no click targets, sets no
 * request parameters and handles only a failed response.
 */
package com.dallarel.designtown.fragment

import android.view.View

import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

class DemoFragment : DataLoadFragment(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.fragment_demo
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {

    }

    private fun setListener() {
        // The id array is empty, so no view gets this listener until ids are added here.
        intArrayOf().forEach {
            findViewById(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // v!! throws if the callback ever receives a null view.
        when (v!!.id) {
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response is treated as a failed request: a toast is shown and nothing else is
        // processed.
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
    }

}
