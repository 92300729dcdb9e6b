/*
 * Lets the user replace their account email after confirming it with a code. Each button handler
 * reads the inputs into mEmail and mCaptcha and checks them, and only then calls loadData for
 * SEND_EMAIL_CODE or USER_CHANGE_EMAIL. initParams copies these saved values into the request, so
 * the check methods must run before it. disposeResult parses the JSON reply. A code sent
 * successfully starts a 60-second countdown that locks the get-code button. A successful change
 * shows a dialog that closes the screen.
 */
package com.dallarel.designtown.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.util.RegexUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

class ModifyEmailActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtEmail: EditText
    private lateinit var mEtCaptcha: EditText
    private lateinit var mBtnGetCaptcha: TextView

    /**
     * Copies of the inputs taken at the last button press; initParams reads these, not the
     * EditTexts.
     */
    private var mEmail: String = ""
    private var mCaptcha: String = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtEmail = findViewById(R.id.modify_email_et_email)
        mEtCaptcha = findViewById(R.id.modify_email_et_captcha)
        mBtnGetCaptcha = findViewById(R.id.modify_email_btn_get_captcha)
    }

    private fun setListener() {
        // Each field becomes focusable on its first touch; returning false leaves the touch
        // unconsumed, so normal editing still receives it.
        for (id in intArrayOf(R.id.modify_email_et_email,
            R.id.modify_email_et_captcha)) {
            findViewById<View>(id)
                .setOnTouchListener { v, _ ->
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    false
                }
        }
        for (id in intArrayOf(R.id.btn_back,
            R.id.modify_email_btn_get_captcha,
            R.id.modify_email_btn_submit)) {
            findViewById<View>(id)
                .setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.btn_back -> finish()
            R.id.modify_email_btn_get_captcha -> checkBeforeGetCaptcha()
            R.id.modify_email_btn_submit -> checkBeforeSubmit()
        }
    }

    /**
     * The empty check comes before the format check, so each case gets its own toast; a request is
     * sent only for a non-empty email that RegexUtil.checkEmail accepts.
     */
    private fun checkBeforeGetCaptcha() {
        mEmail = mEtEmail.text.toString()
        if (TextUtils.isEmpty(mEmail)) {
            showToast("请输入邮箱")
            return
        }
        if (RegexUtil.checkEmail(mEmail)) {
            loadData(API.SEND_EMAIL_CODE, true)
        } else {
            showToast("请输入有效的邮箱")
        }
    }

    /**
     * The email and code must both be non-empty before the email format is checked; the code is
     * checked only for being non-empty.
     */
    private fun checkBeforeSubmit() {
        mEmail = mEtEmail.text.toString()
        mCaptcha = mEtCaptcha.text.toString()
        if (TextUtils.isEmpty(mEmail)) {
            showToast("请输入邮箱")
            return
        }
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        if (RegexUtil.checkEmail(mEmail)) {
            loadData(API.USER_CHANGE_EMAIL, true)
        } else {
            showToast("请输入有效的邮箱")
        }
    }

    /**
     * Each API gets its own keys: the code request sends only the email, while the change request
     * sends the email and the code.
     */
    override fun initParams(param: MParam) {
        when(param.api) {
            API.SEND_EMAIL_CODE -> {
                param.addParam("email", mEmail)
            }
            API.USER_CHANGE_EMAIL -> {
                param.addParam("email", mEmail)
                param.addParam("code", mCaptcha)
            }
            else -> {}
        }
    }

    /**
     * A null response shows the same error toast for both APIs and stops; otherwise the raw JSON
     * is parsed into Result.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(
                this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when(api) {
            API.SEND_EMAIL_CODE -> {
                val result = fromJson(response, Result::class.java)
                // The server message is shown on both success and failure, but the countdown
                // starts only on success.
                showToast(result.msg)
                if (!result.isSuccess) {
                    return
                }
                startCountDownForNextSend()
            }
            API.USER_CHANGE_EMAIL -> {
                val result = fromJson(response, Result::class.java)
                if (result.isSuccess) {
                    // The screen closes only from the dialog's onHint callback, not at the moment
                    // the change succeeds.
                    showHintDialog("更换邮箱成功", object : OnHintListener {
                        override fun onHint() {
                            finish()
                        }
                    })
                } else {
                    showToast(result.msg)
                }
            }
            else -> {}
        }
    }

    /**
     * Holds the most recent countdown so onDestroy can cancel it; stays null until a code has been
     * sent.
     */
    private var mTimer: TimeCount? = null

    private fun startCountDownForNextSend() {
        // Runs for 60 seconds in total and ticks once a second.
        val countTime = TimeCount(60000, 1000)
        countTime.start()
        // Kept so that it stops with the screen.
        mTimer = countTime
    }

    /**
     * Cancelled before super.onDestroy, so no later tick writes to the button after the screen is
     * gone.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        super.onDestroy()
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Disables the button while counting and shows whole seconds left; the division truncates,
         * so 59999 ms shows 59.
         */
        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha.isEnabled = false
            val str = (millisUntilFinished / 1000).toString() + "秒后重试"
            mBtnGetCaptcha.text = str
        }

        /**
         * Makes the button usable again and restores its label so another code can be requested.
         */
        override fun onFinish() {
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_email
    }
}
