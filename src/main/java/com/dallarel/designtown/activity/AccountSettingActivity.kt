/*
 * Account settings screen. After the base class calls init, it tints the status bar and routes
 * taps on the back button and on the phone, email and password rows, each to its own screen.
 */
package com.dallarel.designtown.activity

import android.view.View

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R

/**
 * 账号设置
 */
class AccountSettingActivity : DataLoadActivity(), View.OnClickListener {
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        // One listener, this activity, serves all four views, so onClick must branch on the view
        // id. A new row needs both an id here and a case there.
        intArrayOf(R.id.btn_back, R.id.account_setting_ll_mobile, R.id.account_setting_ll_email, R.id.account_setting_ll_pwd).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.account_setting_ll_pwd -> switchActivity(ModifyPwdActivity::class.java, null)
            R.id.account_setting_ll_mobile -> switchActivity(ModifyPhoneActivity::class.java, null)
            R.id.account_setting_ll_email -> switchActivity(ModifyEmailActivity::class.java, null)
        }
    }

    override fun getLayoutResID() = R.layout.activity_account_setting
}
