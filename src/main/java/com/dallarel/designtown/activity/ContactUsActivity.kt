/*
 * Shows a contact page with an underlined phone number; tapping the number asks for the CALL_PHONE
 * permission through RxPermissions, then shows a confirm dialog, and only the dialog's right
 * button places the call through PhoneUtil. The back button finishes the activity. init runs
 * initView before setListener, so views are found and styled before clicks are wired. No request
 * is sent, although the class extends DataLoadActivity.
 */
package com.dallarel.designtown.activity

import android.Manifest
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R
import com.dallarel.designtown.util.PhoneUtil
import com.tbruyelle.rxpermissions.RxPermissions

class ContactUsActivity : DataLoadActivity(), View.OnClickListener {

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {

        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg),0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvPhone = findViewById(R.id.contact_us_tv_phone)
        // The !! throws if the layout has no view with this id.
        val paint = mTvPhone!!.paint
        // Underline is added to the paint's other flags, anti-aliasing among them.
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun setListener() {
        // Both views share this activity as their listener, and onClick tells them apart by view
        // id.
        for (id in intArrayOf(R.id.btn_back, R.id.contact_us_tv_phone)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Ids other than the two wired in setListener fall through the when and do nothing.
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.contact_us_tv_phone -> onServiceCall()
        }
    }

    /**
     * 客服电话
     */
    private fun onServiceCall() {
        // The permission request is asynchronous: the dialog appears only after the user answers
        // the prompt, and a denial shows a toast instead of the dialog.
        RxPermissions(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe({granted ->
                        if (granted) {
                            // The left (cancel) handler is empty, so only the right button dials.
                            showNewAlertDialog("拨打100-0000-0000？","取消","拨打",object :OnNewClickListener{
                                override fun onRightClick() {
                                    PhoneUtil.call(this@ContactUsActivity, "10000000000")
                                }

                                override fun onLeftClick() {
                                }

                            })
                        } else {
                            showToast("拨打电话权限授权失败")
                        }
                })
    }

    private var mTvPhone: TextView? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_contact_us
    }
}
