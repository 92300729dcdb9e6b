/*
 * Drives the code-login screen under Robolectric against the backend chosen by
 * TestSupport.useBackend. The tests cover a mobile code with its resend countdown, an e-mail code
 * and a wrong code. Each test registers a fresh account and asks for a code through getCode, which
 * waits for the sent toast. It then reads the issued code with TestSupport.lastCode and types it
 * through loginWith. tearDown logs out through F, so no session carries into the next test.
 */
package com.dallarel.designtown.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.LoginByCaptchaActivity
import com.dallarel.designtown.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** Job 4: login with a code sent to a mobile or an e-mail. */
@RunWith(RobolectricTestRunner::class)
class CodeLoginTest {

    /**
     * Base URL of the backend, kept for the direct HTTP calls in the e-mail test.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        backend = TestSupport.useBackend()
    }

    @After
    fun tearDown() {
        // Clears the session F holds so the next test starts logged out.
        F.logout(RuntimeEnvironment.getApplication())
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own value. It is the
     * nanosecond clock modulo 100,000,000, zero-padded to eight digits: a remainder of 12345 gives
     * "00012345" and the mobile "13900012345".
     */
    private val unique = (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /**
     * Opens the code-login screen directly, with no launching intent.
     */
    private fun screen() = Robolectric.buildActivity(LoginByCaptchaActivity::class.java).setup().get()

    private fun getCode(screen: LoginByCaptchaActivity, account: String) {
        screen.findViewById<EditText>(R.id.login_by_captcha_et_account).setText(account)
        screen.findViewById<View>(R.id.login_by_captcha_btn_get_captcha).performClick()
        // Blocks until the sent toast appears, so callers may read the issued code right after
        // this returns.
        TestSupport.waitFor("the code sent") { TestSupport.lastToast() == "验证码已发送" }
    }

    private fun loginWith(screen: LoginByCaptchaActivity, code: String) {
        screen.findViewById<EditText>(R.id.login_by_captcha_et_captcha).setText(code)
        screen.findViewById<View>(R.id.login_by_captcha_btn_login).performClick()
    }

    @Test
    fun codeToAMobileCountsDownThenLogsInAndClosesLogin() {
        val mobile = "139$unique"
        TestSupport.registerByMobile(mobile, "secret1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_btn_login_by_captcha).performClick()
        // Builds the screen from the intent LoginActivity started, so it opens as the button
        // launched it.
        val screen = Robolectric.buildActivity(LoginByCaptchaActivity::class.java,
            TestSupport.waitForStarted(login, LoginByCaptchaActivity::class.java)).setup().get()

        getCode(screen, mobile)
        val button = screen.findViewById<TextView>(R.id.login_by_captcha_btn_get_captcha)
        assertFalse(button.isEnabled)
        // Either 60 or 59 is accepted because a tick may already have passed when the label is
        // read.
        assertTrue(button.text.matches(Regex("(60|59)秒后重试")))
        TestSupport.idleFor(30_000)
        assertTrue(button.text.matches(Regex("(30|29)秒后重试")))
        // 30,000 plus 30,500 ms runs past the full 60 seconds, so the countdown must have ended
        // and the button must show its first label again.
        TestSupport.idleFor(30_500)
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())

        loginWith(screen, TestSupport.lastCode(mobile))
        TestSupport.waitForStarted(screen, MainActivity::class.java)
        assertTrue(F.isLogin)
        // The nickname masks the middle of the number: 13900012345 becomes 139****2345.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), F.mUser.nickname)
        // Both screens must be finishing once the main screen starts, so back does not return to
        // either login screen.
        assertTrue(screen.isFinishing && login.isFinishing)
    }

    @Test
    fun codeToAnEmailLogsIn() {
        val email = "u$unique@test.cn"
        // readText only sends the request; the reply is ignored because lastCode reads the code
        // afterwards.
        URL("$backend/api/pc/account/sendEmailCode?email=$email").readText()
        val connection = URL("$backend/api/pc/account/ordinaryRegister").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        val form = "email=$email&code=${TestSupport.lastCode(email)}&password=secret1&confirm_password=secret1"
        connection.outputStream.use { it.write(form.toByteArray()) }
        // The registration reply must carry "code":1 before the screen is used to log in with this
        // address.
        assertTrue(connection.inputStream.bufferedReader().readText().contains("\"code\":1"))

        val screen = screen()
        getCode(screen, email)
        loginWith(screen, TestSupport.lastCode(email))
        TestSupport.waitForStarted(screen, MainActivity::class.java)
        // An account registered by e-mail takes the part before the @ as its nickname.
        assertEquals("u$unique", F.mUser.nickname)
    }

    @Test
    fun wrongCodeShowsTheServersMessage() {
        val mobile = "139$unique"
        TestSupport.registerByMobile(mobile, "secret1")
        val screen = screen()
        getCode(screen, mobile)
        val code = TestSupport.lastCode(mobile)
        // Raises only the last digit by one modulo 10, so the code always differs: "123459" gives
        // 9 + 1 = 10 and 10 % 10 = 0, hence "123450".
        loginWith(screen, code.dropLast(1) + (code.last() - '0' + 1) % 10)
        TestSupport.waitFor("the server's message") { TestSupport.lastToast() == "验证码错误" }
        // The server's rejection must leave the app logged out.
        assertFalse(F.isLogin)
    }
}
