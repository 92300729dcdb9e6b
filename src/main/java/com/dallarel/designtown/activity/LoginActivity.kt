/*
 * Handles sign-in with an account and password: checkBeforeLogin copies the two fields into
 * mAccount and mPwd, initParams sends them for API.LOGIN, and disposeResult turns a successful
 * reply into a stored User. It then requests API.GET_INFO and opens MainActivity once that profile
 * arrives. The two requests run in that fixed order, because GET_INFO is started only from the
 * LOGIN branch, after F.login has stored the token. The screen also closes itself when a captcha
 * login or a password change reports success over EventBus, and it skips straight to MainActivity
 * on resume if F already reports a login.
 */
package com.dallarel.designtown.activity

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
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
import com.dallarel.designtown.model.User
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultGetInfo
import com.dallarel.designtown.result.ResultLogin
import com.tbruyelle.rxpermissions.RxPermissions
import de.greenrobot.event.EventBus
import java.io.File

/**
 * 登录
 */
class LoginActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Copied from the inputs in checkBeforeLogin and read later by initParams, so they must be
     * filled before loadData(API.LOGIN) runs; mAccount is also the value saved as the last login
     * account.
     */
    private var mAccount = ""
    private var mPwd = ""

    private lateinit var mEtAccount: EditText
    private lateinit var mEtPwd: EditText

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtAccount = findViewById<EditText>(R.id.login_et_account)
        // Prefills the account that was saved after the last successful login, or leaves the field
        // empty when none was stored.
        mEtAccount.setText(getString(Key.LAST_LOGIN_ACCOUNT, ""))
        mEtPwd = findViewById<EditText>(R.id.login_et_pwd)
    }

    private fun setListener() {

        val touchIds = intArrayOf(R.id.login_et_account, R.id.login_et_pwd)
        for (id in touchIds) {
            // A touch makes the field focusable again; returning false lets the EditText still
            // handle the touch itself.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.login_btn_skip, R.id.login_btn_login, R.id.login_btn_login_by_captcha, R.id.login_btn_register, R.id.login_btn_forget_pwd)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Only the skip button uses switchActivityAndFinish; the other navigation buttons use
        // switchActivity.
        when (v!!.id) {
            R.id.login_btn_skip -> switchActivityAndFinish(MainActivity::class.java, null)
            R.id.login_btn_login -> checkBeforeLogin()
            R.id.login_btn_login_by_captcha -> switchActivity(LoginByCaptchaActivity::class.java, null)
            R.id.login_btn_register -> switchActivity(RegisterActivity::class.java, null)
            R.id.login_btn_forget_pwd -> switchActivity(ForgetPwdActivity::class.java, null)
        }
    }

    /**
     * The checks run in a fixed order (empty account, empty password, then format), and only the
     * first failure is reported; for example, with both fields empty only the account prompt
     * appears.
     */
    private fun checkBeforeLogin() {
        mAccount = mEtAccount.text.toString()
        mPwd = mEtPwd.text.toString()

        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号/邮箱")
            return
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码")
            return
        }
        // The account passes if it matches either the mobile or the email pattern; both kinds go
        // through the same LOGIN request, with the text sent as username.
        if (RegexUtil.checkMobile(mAccount) || RegexUtil.checkEmail(mAccount)) {
            loadData(API.LOGIN, true)
        } else {
            showToast("请输入有效的手机号/邮箱")
        }
    }

    override fun onStart() {
        super.onStart()
        // Both storage permissions are requested each time the screen starts; only when they are
        // granted are F.imagesFolder and F.downloadFolder created, and folders that already exist
        // are left as they are.
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    var file = File(F.imagesFolder)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    file = File(F.downloadFolder)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
            }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.LOGIN -> {
                param.addParam("username", mAccount)
                param.addParam("password", mPwd)
            }
            else -> {}
        }
    }

    /**
     * A null response gets a generic error toast; otherwise res is a common parsed result, and
     * each branch parses response again into its own result type to read data.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {

        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.LOGIN -> {

                // res!! assumes a non-null parsed result whenever response is non-null; its
                // message is shown only on failure.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    return
                }
                val rl = fromJson(response, ResultLogin::class.java)
                // The server message is shown for both outcomes of this second check, and missing
                // data ends the flow silently.
                showToast(rl.msg)
                if (!rl.isSuccess) {
                    return
                }
                val uData = rl.data ?: return

                val user = User()
                user.token = uData.token
                user.exp = uData.exp
                user.role = uData.role

                // Only token, exp and role are copied into the new User, and the account is
                // remembered afterwards so that initView can prefill it next time.
                F.login(this, user)
                putString(Key.LAST_LOGIN_ACCOUNT, mAccount)

                // Chains the profile request; this screen stays open until that reply is handled
                // in the branch below.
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

                // A missing job section is replaced with an empty JobInfo, so info.jobInfo is
                // never null after this line.
                info.jobInfo = jobInfo ?: JobInfo()

                F.mUser.setUserInfo(info)
                F.updateUserInfo()

                switchActivityAndFinish(MainActivity::class.java, null)
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus finds these handlers by method name and calls them on the main thread while the
     * screen is registered, between onCreate and onDestroy.
     */
    fun onEventMainThread(loginByCaptchaSuccessEvent: LoginByCaptchaSuccessEvent) {
        this.finish()
    }

    fun onEventMainThread(modifyPwdSuccessEvent: ModifyPwdSuccessEvent) {
        this.finish()
    }

    override fun onResume() {
        super.onResume()
        // 已登录则直接跳转首页
        if (F.isLogin) {
            switchActivityAndFinish(MainActivity::class.java, null)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }
}
