/*
 * Covers the forgot-password screen: a reset through a sent code, the code countdown for an email
 * account, and the checks each button makes on its fields. Accounts come from fresh(). Screens are
 * driven with the build, open, type, click, text, assertToast and logIn functions declared in
 * RegisterTest.kt of this package. Codes are read from TestSupport.lastCode for the account, and
 * outcomes are judged by the last toast and whether the screen is finishing.
 */
package com.dallarel.designtown.register

import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ForgetPwdActivity
import com.dallarel.designtown.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: a forgotten password is reset with a code, then only the new one logs in. */
@RunWith(RobolectricTestRunner::class)
class ForgetPwdTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun codeResetsThePasswordAndOnlyTheNewOneLogsIn() {
        // The account is registered with the old password first, so the reset has a password to
        // replace.
        val mobile = fresh()
        TestSupport.registerByMobile(mobile, "old123")
        val login = build(LoginActivity::class.java, null)
        // The forget screen is built from the intent the login screen started, so the login screen
        // is still there for the checks that follow.
        val forget = open(login, R.id.login_btn_forget_pwd, ForgetPwdActivity::class.java)

        type(forget, R.id.forget_pwd_et_account, mobile)
        click(forget, R.id.forget_pwd_btn_get_captcha)
        // The countdown text shows the code request was answered; while it runs, the button is
        // also expected to be disabled.
        TestSupport.waitFor("countdown") { text(forget, R.id.forget_pwd_btn_get_captcha).endsWith("秒后重试") }
        assertEquals("验证码已发送", TestSupport.lastToast())
        assertFalse(forget.findViewById<android.view.View>(R.id.forget_pwd_btn_get_captcha).isEnabled)
        type(forget, R.id.forget_pwd_et_captcha, TestSupport.lastCode(mobile))
        type(forget, R.id.forget_pwd_et_pwd, "new456")
        type(forget, R.id.forget_pwd_et_confirm_pwd, "new456")
        click(forget, R.id.forget_pwd_btn_login)
        // Waits for the screen to finish, which the reset toast checked next accompanies.
        TestSupport.waitFor("reset") { forget.isFinishing }
        assertEquals("密码重置成功", TestSupport.lastToast())

        type(login, R.id.login_et_account, mobile)
        type(login, R.id.login_et_pwd, "old123")
        click(login, R.id.login_btn_login)
        // The old password is now refused with a toast, and the stored login stays off.
        TestSupport.waitFor("refused") { TestSupport.lastToast() == "密码错误" }
        assertFalse(F.isLogin)
        // logIn asserts that the new password reaches MainActivity and sets the login.
        logIn(login, mobile, "new456")
    }

    @Test
    fun getCodeByEmailStartsTheCountdownThatEndsAfterAMinute() {
        // The email is built from fresh(), so each run uses an unused address.
        val email = "f${fresh()}@example.com"
        val forget = build(ForgetPwdActivity::class.java, null)
        type(forget, R.id.forget_pwd_et_account, email)
        click(forget, R.id.forget_pwd_btn_get_captcha)
        TestSupport.waitFor("countdown") { text(forget, R.id.forget_pwd_btn_get_captcha).endsWith("秒后重试") }
        // The code sent to the email is expected to be 6 characters long.
        assertEquals(6, TestSupport.lastCode(email).length)
        // Idles 61 seconds of scheduler time, past the one-minute countdown. After that, the
        // button text and its enabled state are expected to be back.
        TestSupport.idleFor(61_000)
        assertEquals("获取验证码", text(forget, R.id.forget_pwd_btn_get_captcha))
        assertTrue(forget.findViewById<android.view.View>(R.id.forget_pwd_btn_get_captcha).isEnabled)
    }

    @Test
    fun submitChecksEachFieldAndShowsTheServerMessage() {
        val f = build(ForgetPwdActivity::class.java, null)
        // Each assertToast expects the message for the first unmet check: account, account format,
        // code, password, confirmation, then matching passwords. A later check is reached only
        // once the earlier fields pass.
        assertToast("请输入手机号/邮箱") { click(f, R.id.forget_pwd_btn_get_captcha) }
        type(f, R.id.forget_pwd_et_account, "abc")
        // "abc" is neither a mobile nor an email, so the format check fails.
        assertToast("请输入有效的手机号/邮箱") { click(f, R.id.forget_pwd_btn_get_captcha) }
        assertToast("请输入验证码") { click(f, R.id.forget_pwd_btn_login) }
        type(f, R.id.forget_pwd_et_captcha, "123456")
        assertToast("请输入重置的密码") { click(f, R.id.forget_pwd_btn_login) }
        type(f, R.id.forget_pwd_et_pwd, "pw1")
        assertToast("请确认重置的密码") { click(f, R.id.forget_pwd_btn_login) }
        type(f, R.id.forget_pwd_et_confirm_pwd, "pw2")
        assertToast("确认密码与输入密码不一致") { click(f, R.id.forget_pwd_btn_login) }
        // With matching passwords and a new account, the submit passes every local check and
        // reaches the server.
        type(f, R.id.forget_pwd_et_confirm_pwd, "pw1")
        // an account the server does not know: its message is shown and the screen stays
        type(f, R.id.forget_pwd_et_account, fresh())
        click(f, R.id.forget_pwd_btn_login)
        TestSupport.waitFor("server message") { TestSupport.lastToast() == "账号不存在" }
        // The screen stays open after a server-side refusal.
        assertFalse(f.isFinishing)
    }
}
