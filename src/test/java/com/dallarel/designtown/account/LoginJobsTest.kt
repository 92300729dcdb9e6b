/*
 * Covers launch, password login, guest mode, logout from the Mine tab and an expired session, each
 * driven under Robolectric against the backend from TestSupport.useBackend. A session comes either
 * from the login screen or from loggedIn. loggedIn posts the login form over HTTP and hands only
 * the returned token to F.login. Screens are chained by taking the intent one activity started
 * through TestSupport.waitForStarted and building the next activity from it. tearDown logs out, so
 * every test starts without a session.
 */
package com.dallarel.designtown.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.EnterpriseAuthActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.StartActivity
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 1-3 and 8: launch, password login, skipping login, logging out and an expired login. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * A getter, so each use fetches the Robolectric application again.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Base URL used by loggedIn for its direct login request.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        backend = TestSupport.useBackend()
    }

    @After
    fun tearDown() {
        F.logout(context)
    }

    /**
     * An 11-digit number made of 139 and the clock modulo 100,000,000 padded to eight digits. It
     * is computed again on each call, so each test registers an unused account.
     */
    private fun newMobile() = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** A session made as a login answer makes it, without the login screen. */
    private fun loggedIn(mobile: String) {
        TestSupport.registerByMobile(mobile, "secret1")
        // Posts the same form the login screen would send, bypassing its UI.
        val connection = URL("$backend/api/pc/account/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write("username=$mobile&password=secret1".toByteArray()) }
        // The raw JSON reply; only its token is used.
        val answer = connection.inputStream.bufferedReader().readText()
        // The regex captures the word characters of the token value, and !! fails the test at once
        // if the reply holds no token. The User handed to F.login carries nothing but that token.
        F.login(context, User().apply { token = Regex("\"token\":\"(\\w+)\"").find(answer)!!.groupValues[1] })
    }

    /**
     * A null intent builds the login screen as if it were launched plainly.
     */
    private fun login(intent: Intent? = null) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    private fun typeAndLogin(login: Activity, account: String, pwd: String) {
        login.findViewById<EditText>(R.id.login_et_account).setText(account)
        login.findViewById<EditText>(R.id.login_et_pwd).setText(pwd)
        login.findViewById<View>(R.id.login_btn_login).performClick()
    }

    private fun mineTab(main: MainActivity): MainActivity {
        main.findViewById<RadioButton>(R.id.main_tab_mine).performClick()
        // Idles so the tab's fragment is switched in before callers look for its views; main is
        // returned for chaining.
        TestSupport.idleFor(100)
        return main
    }

    /**
     * Acts on the most recent dialog, so calling it before any dialog has shown throws.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun launchWhenLoggedInGoesOnFromLoginToMain() {
        loggedIn(newMobile())
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Idles past the start screen's delay so it moves on to the login screen.
        TestSupport.idleFor(2500)
        val login = login(TestSupport.waitForStarted(start, LoginActivity::class.java))
        // With a stored session, the login screen forwards to the main screen by itself and
        // finishes.
        TestSupport.waitForStarted(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun passwordLoginStoresTheSessionLoadsTheProfileAndPrefillsTheAccount() {
        val mobile = newMobile()
        TestSupport.registerByMobile(mobile, "secret1")
        val login = login()
        typeAndLogin(login, mobile, "secret1")
        TestSupport.waitForStarted(login, MainActivity::class.java)
        // GET_INFO filled the profile, and the whole user was saved
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), F.mUser.nickname)
        // The stored user JSON must record isLogin as true, not just hold the token.
        assertTrue(F.getString(Key.SP_USER_INFO, "").contains("\"isLogin\":true"))

        F.logout(context)
        // After logout, a new login screen still prefills the last account used.
        assertEquals(mobile, login().findViewById<EditText>(R.id.login_et_account).text.toString())
    }

    @Test
    fun passwordLoginChecksEachFieldAndShowsTheServersMessage() {
        val mobile = newMobile()
        TestSupport.registerByMobile(mobile, "secret1")
        val login = login()
        // Each entry is ((account, password), expected toast). The toast is read right after the
        // click with no wait, so these three messages must be shown synchronously, before any
        // request.
        val cases = listOf("" to "x" to "请输入手机号/邮箱", mobile to "" to "请输入密码", "1234" to "x" to "请输入有效的手机号/邮箱")
        for ((input, message) in cases) {
            typeAndLogin(login, input.first, input.second)
            assertEquals(message, TestSupport.lastToast())
        }
        // Only a valid account with a wrong password reaches the server; its message arrives
        // asynchronously and is waited for.
        typeAndLogin(login, mobile, "wrong1")
        TestSupport.waitFor("the server's message") { TestSupport.lastToast() == "密码错误" }
        assertFalse(F.isLogin)
    }

    @Test
    fun guestSkipsLoginAndALoginOnlyRowOffersTheLoginScreen() {
        val login = login()
        login.findViewById<View>(R.id.login_btn_skip).performClick()
        // Building from the started intent reproduces the main screen as skip opened it, then
        // mineTab switches to the Mine tab.
        val main = mineTab(Robolectric.buildActivity(MainActivity::class.java, TestSupport.waitForStarted(login, MainActivity::class.java)).setup().get())
        // As a guest, the logout button carries the log-in label instead.
        assertEquals("立即登录", main.findViewById<TextView>(R.id.mine_btn_logout).text.toString())

        main.findViewById<View>(R.id.mine_ll_personal_info).performClick()
        // Opening personal info as a guest raises a dialog asking to log in instead of opening the
        // screen.
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("您还未登录，是否立即登录？"))
        // The right button accepts the prompt, which must open the login screen.
        dialogButton(R.id.common_alert_btn_right)
        TestSupport.waitForStarted(main, LoginActivity::class.java)
    }

    @Test
    fun logoutFromMineClearsTheSessionAndOpensLogin() {
        loggedIn(newMobile())
        val main = mineTab(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // Waits until the profile has loaded, so the logout acts on a full session.
        TestSupport.waitFor("the profile") { F.mUser.nickname.isNotEmpty() }
        main.findViewById<View>(R.id.mine_btn_logout).performClick()
        // In the logout dialog, the left button confirms.
        dialogButton(R.id.common_alert_btn_left)

        val intent = TestSupport.waitForStarted(main, LoginActivity::class.java)
        // CLEAR_TASK must be set so back cannot return to the screens of the ended session.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(F.isLogin)
        // Logout must also drop the Authorization header from F's request headers.
        assertNull(F.headers["Authorization"])
    }

    /** A token the server does not know answers 401: the hint dialog logs out and opens login. */
    private fun expiredLoginLeadsToLogin(screen: Activity) {
        TestSupport.waitFor("the login invalid dialog") {
            // A missing dialog gives null, which the == true check turns into false. Polling
            // therefore continues until a showing dialog holds the expired-login message.
            ShadowDialog.getLatestDialog()?.let { it.isShowing && TestSupport.texts(it.window!!.decorView).contains("登录失效，请重新登录") } == true
        }
        // Its OK button must log out and open the login screen.
        dialogButton(R.id.common_hint_btn_ok)
        val intent = TestSupport.waitForStarted(screen, LoginActivity::class.java)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(F.isLogin)
        assertNull(F.headers["Authorization"])
    }

    @Test
    fun expiredLoginInAnActivityLogsOut() {
        // The server does not know this token, so the screen's request is answered with 401.
        F.login(context, User().apply { token = "unknown"; role = 2 })
        expiredLoginLeadsToLogin(Robolectric.buildActivity(EnterpriseAuthActivity::class.java).setup().get())
    }

    @Test
    fun expiredLoginInAFragmentLogsOut() {
        F.login(context, User().apply { token = "unknown" })
        // Same check when the 401 answers a request of the Mine tab's fragment rather than of an
        // activity.
        expiredLoginLeadsToLogin(mineTab(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
    }
}
