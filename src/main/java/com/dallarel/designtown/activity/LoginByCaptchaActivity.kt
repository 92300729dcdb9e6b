/*
 * Handles sign-in with a one-time code. The account text decides whether the code is requested by
 * SMS or by email, and a successful send starts a 60-second TimeCount that locks the send button.
 * Login posts the account and code as API.MOBILE_LOGIN, stores the returned User and requests
 * API.GET_INFO; on that reply it posts LoginByCaptchaSuccessEvent before opening MainActivity.
 * mAccount and mCaptcha are captured in the check methods and read in initParams, so each must be
 * set before its loadData call, and the running timer is held in mTimer until onDestroy cancels
 * it.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallarel.common.util.RegexUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.JobInfo
import com.dallarel.designtown.model.LoginByCaptchaSuccessEvent
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.ModifyPwdSuccessEvent
import com.dallarel.designtown.model.RegisterSuccessEvent
import com.dallarel.designtown.model.User
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultGetInfo
import com.dallarel.designtown.result.ResultLogin
import de.greenrobot.event.EventBus

/**
 * 免密登录
 */
class LoginByCaptchaActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Both checkBeforeGetCaptcha and checkBeforeLogin overwrite this, so the login uses whatever
     * the field holds at that moment, which need not be the account the code was sent to.
     */
    private var mAccount = ""
    private var mCaptcha = ""

    private lateinit var mEtAccount: EditText
    private lateinit var mEtCaptcha: EditText
    /**
     * TimeCount disables and relabels this button while the countdown runs.
     */
    private lateinit var mBtnGetCaptcha: TextView

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtAccount = findViewById<EditText>(R.id.login_by_captcha_et_account)
        mEtCaptcha = findViewById<EditText>(R.id.login_by_captcha_et_captcha)
        mBtnGetCaptcha = findViewById<TextView>(R.id.login_by_captcha_btn_get_captcha)
    }

    private fun setListener() {

        val touchIds = intArrayOf(R.id.login_by_captcha_et_account, R.id.login_by_captcha_et_captcha)
        for (id in touchIds) {
            // A touch makes the field focusable again; returning false lets the EditText still
            // handle the touch itself.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.btn_back, R.id.login_by_captcha_btn_get_captcha, R.id.login_by_captcha_btn_login, R.id.login_by_captcha_btn_back,
                R.id.login_by_captcha_btn_register, R.id.login_by_captcha_btn_forget_pwd)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The header back button and the in-page back button both just close this screen.
            R.id.btn_back, R.id.login_by_captcha_btn_back -> {
                finish()
            }

            R.id.login_by_captcha_btn_get_captcha -> checkBeforeGetCaptcha()

            R.id.login_by_captcha_btn_login -> checkBeforeLogin()

            R.id.login_by_captcha_btn_register -> switchActivity(RegisterActivity::class.java, null)

            R.id.login_by_captcha_btn_forget_pwd -> switchActivity(ForgetPwdActivity::class.java, null)
        }
    }

    /**
     * Reads only the account; the code field is not needed to request a code.
     */
    private fun checkBeforeGetCaptcha() {
        mAccount = mEtAccount.text.toString()

        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        // 手机号
        if (RegexUtil.checkMobile(mAccount)) {
            loadData(API.SEND_LOGIN_SMS_CODE, true)
        } else if (RegexUtil.checkEmail(mAccount)) {
            loadData(API.SEND_EMAIL_CODE, true)
        } else {
            showToast("请输入有效的手机号/邮箱")
        }
    }

    /**
     * The checks run in the same order as the password login (empty account, empty code, then
     * format), and only the first failure is shown.
     */
    private fun checkBeforeLogin() {
        mAccount = mEtAccount.text.toString()
        mCaptcha = mEtCaptcha.text.toString()

        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        if (RegexUtil.checkMobile(mAccount) || RegexUtil.checkEmail(mAccount)) {
            loadData(API.MOBILE_LOGIN, true)
        } else {
            showToast("请输入有效的手机号/邮箱")
        }
    }

    /**
     * Each request carries only its own keys: a code request sends the account as mobile or as
     * email, matching the API chosen above, while MOBILE_LOGIN always sends it under mobile
     * together with the code.
     */
    override fun initParams(param: MParam) {

        when (param.api) {
            API.SEND_LOGIN_SMS_CODE -> param.addParam("mobile", mAccount)

            API.SEND_EMAIL_CODE -> param.addParam("email", mAccount)

            API.MOBILE_LOGIN -> {
                param.addParam("mobile", mAccount)
                param.addParam("code", mCaptcha)
            }
            else -> {}
        }
    }

    /**
     * A null response ends with the generic error toast; the send-code branch parses the response
     * itself as a plain Result instead of reading res.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {

        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {

            API.SEND_LOGIN_SMS_CODE, API.SEND_EMAIL_CODE -> {
                var result: Result = fromJson(response, Result::class.java)
                // The message is shown whether or not the send succeeded; only a success starts
                // the countdown, so a failed send leaves the button usable.
                showToast(result.msg)

                if (!result.isSuccess) {
                    return
                }
                startCountDownForNextSend()
            }

            API.MOBILE_LOGIN -> {

                // res!! assumes a parsed result whenever response is non-null; after it passes,
                // the ResultLogin message is shown again for either outcome.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    return
                }
                val rl = fromJson(response, ResultLogin::class.java)
                showToast(rl.msg)
                if (!rl.isSuccess) {
                    return
                }
                val uData = rl.data ?: return

                val user = User()
                user.token = uData.token
                user.exp = uData.exp
                user.role = uData.role

                // Stores token, exp and role, then saves the account as LAST_LOGIN_ACCOUNT, which
                // LoginActivity reads to prefill its account field.
                F.login(this, user)
                putString(Key.LAST_LOGIN_ACCOUNT, mAccount)

                loadData(API.GET_INFO, true)
            }

            API.GET_INFO -> {

                //不提示失败信息
                if (!res!!.isSuccess) {
                    return
                }
                val infoResult = fromJson(response, ResultGetInfo::class.java)

                //不提示失败信息
                if (!infoResult.isSuccess) {
                    return
                }
                val data = infoResult.data ?: return

                val info = data.info
                val jobInfo = data.jobInfo

                // A missing job section becomes an empty JobInfo, so the stored info always has
                // one.
                info.jobInfo = jobInfo ?: JobInfo()

                F.mUser.setUserInfo(info)
                F.updateUserInfo()

                // Posted before switching, so LoginActivity, which finishes on this event, does
                // not stay behind MainActivity.
                EventBus.getDefault().post(LoginByCaptchaSuccessEvent())
                switchActivityAndFinish(MainActivity::class.java, null)
            }
            else -> {}
        }
    }

    private var mTimer: TimeCount? = null

    private fun startCountDownForNextSend() {
        // A total of 60000 ms with a 1000 ms interval gives about one onTick per second for a
        // minute.
        val timeCount = TimeCount(60000, 1000)
        timeCount.start()
        // Kept so that it stops with the screen.
        mTimer = timeCount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Cancelled before the screen is torn down, so that no later onTick or onFinish writes to
        // mBtnGetCaptcha; only the most recently started timer is held here.
        mTimer?.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers these on the main thread by method name; a password change or a
     * registration reported over EventBus closes this screen.
     */
    fun onEventMainThread(modifyPwdSuccessEvent: ModifyPwdSuccessEvent) {
        this.finish()
    }

    fun onEventMainThread(registerSuccessEvent: RegisterSuccessEvent) {
        this.finish()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_login_by_captcha
    }


    /**
     * Declared inner so that its callbacks can reach mBtnGetCaptcha of the enclosing screen.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // The seconds shown are truncated by integer division: 42700 ms left gives 42,
            // followed by the retry suffix.
            mBtnGetCaptcha.isEnabled = false
            mBtnGetCaptcha.text = ((millisUntilFinished / 1000).toString() + "秒后重试")
        }

        override fun onFinish() {
            // When the minute is up, the button is enabled again and gets back its label for
            // requesting a code.
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }
    }
}
