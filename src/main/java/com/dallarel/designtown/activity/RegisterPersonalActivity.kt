/*
 * Runs the personal sign-up screen, where one account field takes either a mobile number or an
 * email address. Button clicks land in onClick, which validates the fields, copies them into the
 * m-prefixed string fields and starts a request through loadData. initParams later reads those
 * same fields to fill the request, so they must be set before loadData is called. disposeResult
 * shows the server message. On success it either starts a 60-second resend countdown on the
 * captcha button or posts RegisterSuccessEvent and closes the screen, and onDestroy cancels any
 * countdown still running.
 */
package com.dallarel.designtown.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dallarel.common.util.RegexUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.RegisterSuccessEvent
import com.dallarel.designtown.result.Result

import de.greenrobot.event.EventBus

/**
 * @class describe 普通用户注册界面
 */
class RegisterPersonalActivity : DataLoadActivity(), View.OnClickListener {
    private var mEtAccount: EditText? = null                // 用户名输入框
    private var mEtCaptcha: EditText? = null                // 验证码输入框
    private var mEtPwd: EditText? = null                    // 密码输入框
    private var mEtConfirmPwd: EditText? = null            // 确认密码输入框
    private var mBtnGetCaptcha: TextView? = null            // 获取验证码按钮

    private var mAccount: String = ""                        // 用户名
    private var mCaptcha: String = ""                        // 验证码
    private var mPwd: String = ""                            // 密码
    private var mConfirmPwd: String= ""                     // 确认密码

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtAccount = findViewById(R.id.register_personal_et_account)
        mEtCaptcha = findViewById(R.id.register_personal_et_captcha)
        mEtPwd = findViewById(R.id.register_personal_et_pwd)
        mEtConfirmPwd = findViewById(R.id.register_personal_et_confirm_pwd)
        mBtnGetCaptcha = findViewById(R.id.register_personal_btn_get_captcha)
    }

    private fun setListener() {
        // 编辑框获取焦点
        val editTextIds = intArrayOf(R.id.register_personal_et_account, R.id.register_personal_et_captcha,
                R.id.register_personal_et_pwd, R.id.register_personal_et_confirm_pwd)
        for (id in editTextIds) {
            // Each touch makes the field focusable again, and returning false leaves the event
            // unconsumed, so the EditText still handles it normally by placing the cursor and
            // raising the keyboard.
            findViewById<View>(id).setOnTouchListener { view, event ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }
        // All four clickable views share this activity as their listener and are told apart by id
        // in onClick.
        val clickIds = intArrayOf(R.id.btn_back, R.id.register_personal_btn_get_captcha,
                R.id.register_personal_btn_login, R.id.register_personal_btn_agreement)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()                               // 返回
            R.id.register_personal_btn_get_captcha -> checkBeforeGetCaptcha()   // 发送验证码
            R.id.register_personal_btn_login -> checkBeforeLogin()  // 登陆
            R.id.register_personal_btn_agreement -> switchActivity(AgreementActivity::class.java, null)
        }
    }

    /**
     * 验证
     */
    private fun checkBeforeGetCaptcha() {
        // The typed account is stored in mAccount because initParams reads that field when the
        // code request is built.
        mAccount = mEtAccount!!.text.toString()
        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        // The mobile pattern is tried first, so input matching both patterns gets an SMS code.
        // Input matching neither pattern only shows a toast and sends nothing.
        if (RegexUtil.checkMobile(mAccount)) {
            loadData(API.SEND_SMS_CODE, true)
        } else if (RegexUtil.checkEmail(mAccount)) {
            loadData(API.SEND_EMAIL_CODE, true)
        } else {
            showToast("请输入有效的手机号/邮箱")
        }
    }

    /**
     * 注册前校验
     */
    private fun checkBeforeLogin() {
        // All four fields are read again on every tap, so the account used here is whatever is
        // typed now.
        mAccount = mEtAccount!!.text.toString()
        mCaptcha = mEtCaptcha!!.text.toString()
        mPwd = mEtPwd!!.text.toString()
        mConfirmPwd = mEtConfirmPwd!!.text.toString()
        // Checks run in a fixed order and stop at the first failure, so a tap shows at most one
        // toast.
        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码")
            return
        }
        if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请输入确认的密码")
            return
        }
        // This is an exact string comparison, so "abc" and "abc " count as different passwords.
        if (mPwd != mConfirmPwd) {
            showToast("确认密码与输入密码不一致")
            return
        }
        // As in checkBeforeGetCaptcha, mobile takes priority, and the chosen API decides which key
        // initParams sends the account under.
        if (RegexUtil.checkMobile(mAccount)) {
            // 手机号码
            loadData(API.ORDINARY_MOBILE_REGISTER, true)
        } else if (RegexUtil.checkEmail(mAccount)) {
            // 邮箱
            loadData(API.ORDINARY_EMAIL_REGISTER, true)
        } else {
            showToast("请输入有效的手机号/邮箱")
        }
    }

    /**
     * Request fields are filled by API. Code requests carry only the account, while registration
     * carries the account, code and both passwords, with the account under "mobile" or "email" to
     * match the API.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.SEND_SMS_CODE -> param.addParam("mobile", mAccount)
            API.SEND_EMAIL_CODE -> param.addParam("email", mAccount)
            API.ORDINARY_MOBILE_REGISTER -> {
                param.addParam("mobile", mAccount)
                param.addParam("code", mCaptcha)
                param.addParam("password", mPwd)
                param.addParam("confirm_password", mConfirmPwd)
            }
            API.ORDINARY_EMAIL_REGISTER -> {
                param.addParam("email", mAccount)
                param.addParam("code", mCaptcha)
                param.addParam("password", mPwd)
                param.addParam("confirm_password", mConfirmPwd)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response means no body arrived, so a generic error toast is shown and nothing
        // else happens.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SEND_SMS_CODE, API.SEND_EMAIL_CODE -> {
                // The server message is shown whether or not the request succeeded, so a failure
                // is explained by the server's own text.
                val result: Result = fromJson(response, Result::class.java)
                showToast(result.msg)
                if (!result.isSuccess)
                    return
                // 发送成功之后秒数倒数，让用户等待下次发送验证码
                startCountDownForNextSend()
            }
            API.ORDINARY_MOBILE_REGISTER, API.ORDINARY_EMAIL_REGISTER -> {
                val result: Result = fromJson(response, Result::class.java)
                showToast(result.msg)
                if (!result.isSuccess)
                    return
                // 通知注册成功并关闭当前界面
                EventBus.getDefault().post(RegisterSuccessEvent())
                finish()
            }
            else -> {}
        }
    }

    /**
     * Holds the most recently started countdown so that onDestroy can cancel it.
     */
    private var mTimer: TimeCount? = null

    /**
     * 开始倒计时
     */
    private fun startCountDownForNextSend() {
        // A total of 60000 ms with a 1000 ms interval gives about one update per second for a
        // minute.
        val timer = TimeCount(60000, 1000)
        timer.start()
        // Kept so that it stops with the screen.
        mTimer = timer
    }

    override fun onDestroy() {
        mTimer?.cancel()
        super.onDestroy()
    }

    /**
     * This is an inner class so it can reach mBtnGetCaptcha of the enclosing activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * The button is disabled on every tick. Integer division truncates, so 59400 ms remaining
         * shows 59.
         */
        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha!!.isEnabled = false
            mBtnGetCaptcha!!.text = (millisUntilFinished / 1000).toString() + "秒后重试"
        }

        /**
         * The button is enabled again and gets back its original label, so a new code can be
         * requested.
         */
        override fun onFinish() {
            mBtnGetCaptcha!!.isEnabled = true
            mBtnGetCaptcha!!.text = "获取验证码"
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_register_personal
    }
}
