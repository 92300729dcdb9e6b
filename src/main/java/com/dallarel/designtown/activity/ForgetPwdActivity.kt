/*
 * Resets a forgotten password: the user enters a phone number or email, asks for a code, then
 * submits the code with a new password typed twice. The two check methods copy the field text into
 * the m* strings and only then call loadData. initParams reads those same strings to build each
 * request, so a check must run before its request. When a code is sent, a 60-second TimeCount
 * locks the code button. A successful reset closes the screen, and onDestroy cancels any running
 * timer.
 */
package com.dallarel.designtown.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dallarel.common.util.RegexUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

/**
 * 用户忘记密码，输入手机号+验证码+设置新密码
 */
class ForgetPwdActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * mAccount, mCaptcha, mPwd and mConfirmPwd hold the text copied at the last check, not live
     * input; initParams sends whatever they held at that moment.
     */
    private var mAccount = ""//账号

    private var mCaptcha = ""//验证码

    private var mPwd = ""//密码

    private var mConfirmPwd = ""//确认密码

    /**
     * The views are bound in initView and later used with !!, so init must run before any click or
     * timer tick.
     */
    private var mEtAccount: EditText? = null

    private var mEtCaptcha: EditText? = null

    private var mEtPwd: EditText? = null

    private var mEtConfirmPwd: EditText? = null

    //验证码获取按钮
    private var mBtnGetCaptcha: TextView? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtAccount = findViewById(R.id.forget_pwd_et_account)
        mEtCaptcha = findViewById(R.id.forget_pwd_et_captcha)
        mEtPwd = findViewById(R.id.forget_pwd_et_pwd)
        mEtConfirmPwd = findViewById(R.id.forget_pwd_et_confirm_pwd)
        mBtnGetCaptcha = findViewById(R.id.forget_pwd_btn_get_captcha)
    }

    private fun setListener() {
        val editIds = intArrayOf(R.id.forget_pwd_et_account, R.id.forget_pwd_et_captcha, R.id
                .forget_pwd_et_pwd, R.id.forget_pwd_et_confirm_pwd)

        for (id in editIds) {
            // On touch the field regains focusability; returning false leaves the event to the
            // EditText's own handling, so the cursor and keyboard still work.
            findViewById<View>(id).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    view.isFocusable = true
                    view.isFocusableInTouchMode = true
                    return false
                }
            })
        }

        for (id in intArrayOf(R.id.btn_back, R.id.forget_pwd_btn_get_captcha, R.id
                .forget_pwd_btn_login)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Only the three ids registered in setListener reach this listener; any other id matches
        // no branch and does nothing.
        when (v!!.id) {
            R.id.btn_back -> finish()

            R.id.forget_pwd_btn_get_captcha -> checkBeforeGetCaptcha()

            R.id.forget_pwd_btn_login -> checkBeforeLogin()
        }
    }

    /**
     * 获取验证码之前检查
     */
    private fun checkBeforeGetCaptcha() {
        // Read fresh on every tap, because initParams uses mAccount for the mobile or email field.
        mAccount = mEtAccount!!.text.toString()

        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        // The account's form picks the channel, as on the code-login screen.
        if (RegexUtil.checkMobile(mAccount)) {
            loadData(API.SEND_SMS_CODE, true)
        } else if (RegexUtil.checkEmail(mAccount)) {
            loadData(API.SEND_EMAIL_CODE, true)
        } else {
            // Input that is neither a phone number nor an email sends nothing and starts no
            // countdown.
            showToast("请输入有效的手机号/邮箱")
        }
    }

    /**
     * 登录之前检查
     */
    private fun checkBeforeLogin() {
        // All four inputs are copied before any check, so a failed check still leaves the m*
        // strings updated.
        mAccount = mEtAccount!!.text.toString()
        mCaptcha = mEtCaptcha!!.text.toString()
        mPwd = mEtPwd!!.text.toString()
        mConfirmPwd = mEtConfirmPwd!!.text.toString()

        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }

        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }

        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入重置的密码")
            return
        }

        if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请确认重置的密码")
            return
        }

        // Runs after the empty checks, so both values are present; for example "abc12" against
        // "abc13" stops here with a toast.
        if (mPwd != mConfirmPwd) {
            showToast("确认密码与输入密码不一致")
            return
        }
        loadData(API.RESET_PASSWORD, true)
    }

    override fun getLayoutResID() = R.layout.activity_forget_pwd

    /**
     * Adds the request fields by API; the SMS and email sends both use mAccount, only under
     * different keys.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.SEND_SMS_CODE -> param.addParam("mobile", mAccount)
            API.SEND_EMAIL_CODE -> param.addParam("email", mAccount)
            // mConfirmPwd is never sent; its only use is the match check before this request.
            API.RESET_PASSWORD -> {
                param.addParam("account", mAccount)
                param.addParam("code", mCaptcha)
                param.addParam("password", mPwd)
            }
            else -> {}
        }
    }

    /**
     * A null response gets a generic error toast and is not parsed.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        // The server message is always shown; a sent code starts the countdown, a reset returns
        // to the login screen.
        val result: Result = fromJson(response, Result::class.java)
        showToast(result.msg)
        // On failure the server message has already been shown, and the code button stays enabled.
        if (!result.isSuccess)
            return
        when (api) {
            API.SEND_SMS_CODE, API.SEND_EMAIL_CODE -> startCountDownForNextSend()
            API.RESET_PASSWORD -> finish()
            else -> {}
        }
    }

    /**
     * The countdown started last; read only by onDestroy.
     */
    private var mTimer: TimeCount? = null

    /**
     * 开始倒计时
     */
    private fun startCountDownForNextSend() {
        // Counts down 60 × 1000 = 60000 ms in all, with a tick every 1000 ms.
        val timer = TimeCount(60 * 1000.toLong(), 1000)
        timer.start()
        // Kept so that it stops with the screen.
        mTimer = timer
    }

    /**
     * Cancelled before super.onDestroy so no later tick touches the button of a finished screen.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        super.onDestroy()
    }

    /**
     * 内部类
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer
    (millisInFuture, countDownInterval) {

        // The button is disabled on each tick. Whole seconds come from integer division, so 59400
        // ms left shows "59秒后重试".
        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha!!.isEnabled = false
            val text = (millisUntilFinished / 1000).toString() + "秒后重试"
            mBtnGetCaptcha!!.text = text
        }

        // When the count ends, the button is enabled again and its label goes back to the request
        // text.
        override fun onFinish() {
            mBtnGetCaptcha!!.isEnabled = true

            mBtnGetCaptcha!!.text = "获取验证码"
        }
    }


}
