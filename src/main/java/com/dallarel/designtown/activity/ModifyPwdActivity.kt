/*
 * Lets the user set a new login password. On submit, two fields are read into mPwd and mConfirmPwd
 * and checked; only when both are filled in and equal does loadData start a CHANGE_PASSWORD
 * request. initParams puts those stored values into the request, so they must be set before
 * loadData runs. disposeResult turns the reply into an error toast, the server message, or a
 * success dialog that closes the screen.
 */
package com.dallarel.designtown.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

/**
 * 目前：修改用户密码
 *
 */

class ModifyPwdActivity : DataLoadActivity(), View.OnClickListener {

    private var mEtPwd: EditText? = null
    private var mEtConfirmPwd: EditText? = null
    /**
     * These hold the text as it was at the last submit and start empty; initParams reads them, not
     * the live EditText contents.
     */
    private var mPwd = ""
    private var mConfirmPwd = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtPwd = findViewById(R.id.modify_pwd_et_pwd)
        mEtConfirmPwd = findViewById(R.id.modify_pwd_et_confirm_pwd)
    }

    private fun setListener() {
        val editIds = intArrayOf(R.id.modify_pwd_et_pwd, R.id.modify_pwd_et_confirm_pwd)
        for (id in editIds) {
            // Touching a field makes it focusable. Returning false leaves the touch unconsumed, so
            // the EditText still handles it as usual.
            findViewById<View>(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val ids = intArrayOf(R.id.btn_back, R.id.modify_pwd_btn_submit)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.modify_pwd_btn_submit -> checkBeforeSubmit()
            else -> {
            }
        }
    }

    /**
     * 提交修改密码请求前，检查用户输入值是否正确
     */
    private fun checkBeforeSubmit() {
        mPwd = mEtPwd!!.text.toString()
        mConfirmPwd = mEtConfirmPwd!!.text.toString()

        // Checks stop at the first failure, so only one message shows. For example, "abc" and ""
        // gives the confirm prompt, and "abc" and "abd" gives the mismatch prompt. Text made only
        // of spaces counts as non-empty.
        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入新的登录密码")
            return
        } else if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请确认新的登录密码")
            return
        } else if (mPwd != mConfirmPwd) {
            showToast("确认密码与输入密码不一致")
            return
        }

        // 检查通过
        loadData(API.CHANGE_PASSWORD, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.CHANGE_PASSWORD -> {
                param.addParam("password", mPwd)
                param.addParam("confirm_password", mConfirmPwd)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response is treated as a failed request before any parsing, so fromJson is never
        // given null.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.CHANGE_PASSWORD -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // finish is called only from the dialog callback, so the screen stays open until
                // the user dismisses the success message.
                showHintDialog("修改密码成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_pwd
    }

}
