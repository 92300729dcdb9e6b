/*
 * Collects a question with company, contact, phone and email details and submits it through
 * API.WECHAT_SERVICE_CREATE, and also offers a customer-service call. On submit, checkBeforeSubmit
 * copies the field text into the m* properties and validates them. loadData then builds the
 * request, and initParams reads those same properties, so they must be filled before loadData
 * runs. disposeResult parses the reply and shows either the server message or a success dialog
 * that closes the screen. The call path asks for CALL_PHONE at runtime and confirms in a dialog
 * before dialing.
 */
package com.dallarel.designtown.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.util.PhoneUtil
import com.tbruyelle.rxpermissions.RxPermissions

class AskQuestionActivity : DataLoadActivity(), View.OnClickListener {

    private var mEtQuestion: EditText? = null
    private var mEtCompanyName: EditText? = null
    private var mEtContact: EditText? = null
    private var mEtMobile: EditText? = null
    private var mEtEmail: EditText? = null

    /**
     * Snapshots of the form, written only by checkBeforeSubmit and read by initParams when the
     * request is built.
     */
    private var mQuestion = ""
    private var mCompanyName = ""
    private var mContact = ""
    private var mMobile = ""
    private var mEmail = ""

    override fun getLayoutResID(): Int = R.layout.activity_ask_question

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtQuestion = findViewById(R.id.ask_question_et_question)
        mEtCompanyName = findViewById(R.id.ask_question_et_company_name)
        mEtContact = findViewById(R.id.ask_question_et_contact)
        mEtMobile = findViewById(R.id.ask_question_et_mobile)
        mEtEmail = findViewById(R.id.ask_question_et_email)
    }

    private fun setListener() {
        intArrayOf(R.id.ask_question_et_question,
                R.id.ask_question_et_company_name,
                R.id.ask_question_et_contact,
                R.id.ask_question_et_mobile,
                R.id.ask_question_et_email
        ).forEach {
            // Touching a field makes it focusable again. Returning false leaves the touch
            // unconsumed, so the EditText still handles it normally.
            findViewById<View>(it).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        intArrayOf(R.id.btn_back, R.id.ask_question_tv_service_call, R.id.ask_question_btn_submit).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.ask_question_tv_service_call -> serviceCall()
            R.id.ask_question_btn_submit -> checkBeforeSubmit()
        }
    }

    /**
     * 拨打客服电话
     */
    private fun serviceCall() {
        val rxPermissions = RxPermissions(this)
        // The confirmation dialog is shown only when the user grants the permission; a refusal
        // just shows a toast.
        rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe { granted ->
            if (granted) {
                showNewAlertDialog("拨打123-0000-1234？", "取消", "拨打", object : OnNewClickListener {
                    override fun onRightClick() {
                        PhoneUtil.call(this@AskQuestionActivity, "12300001234");
                    }

                    // The left button has no action of its own.
                    override fun onLeftClick() {}
                })
            } else {
                showToast("拨打电话权限授权失败")
            }
        }
    }

    private fun checkBeforeSubmit() {
        mQuestion = mEtQuestion!!.text.toString()
        mCompanyName = mEtCompanyName!!.text.toString()
        mContact = mEtContact!!.text.toString()
        mMobile = mEtMobile!!.text.toString()
        mEmail = mEtEmail!!.text.toString()

        // Checks run in field order and stop at the first empty field. Email is never checked and
        // is sent even when empty. For example, a filled question with an empty company name shows
        // only the company toast and sends nothing.
        if (TextUtils.isEmpty(mQuestion)) {
            showToast("请输入您的问题")
            return
        }
        if (TextUtils.isEmpty(mCompanyName)) {
            showToast("请填写企业或团队名称")
            return
        }
        if (TextUtils.isEmpty(mContact)) {
            showToast("请输入联系人姓名")
            return
        }
        if (TextUtils.isEmpty(mMobile)) {
            showToast("请输入联系电话")
            return
        }
        loadData(API.WECHAT_SERVICE_CREATE, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.WECHAT_SERVICE_CREATE -> {
                param.addParam("question", mQuestion)
                param.addParam("business_name", mCompanyName)
                param.addParam("username", mContact)
                param.addParam("phone", mMobile)
                param.addParam("email", mEmail)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // With no response text, an error toast is shown and the form is left as typed, so it can
        // be submitted again.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.WECHAT_SERVICE_CREATE -> {
                // The reply is parsed from the raw response rather than taken from res.
                val result = fromJson<Result>(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // The activity closes only after the user acknowledges the success dialog.
                showHintDialog("问题提交成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {
            }
        }
    }
}
