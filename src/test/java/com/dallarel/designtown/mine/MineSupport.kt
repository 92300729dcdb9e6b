package com.dallarel.designtown.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Helpers of the mine tests: accounts on the backend, login through the app, taps on screens and dialogs. */
internal object MineSupport {
    private var seq = 0

    /** A mobile number no other test of this JVM uses. */
    fun newMobile() = "13920" + ((System.currentTimeMillis() / 10 + ++seq) % 1_000_000).toString().padStart(6, '0')

    /** Logs in on the login screen and returns the main screen switched to the Mine tab. */
    fun loginToMine(account: String, pwd: String): ActivityController<MainActivity> {
        val login = logIn(account, pwd)
        val main = Robolectric.buildActivity(MainActivity::class.java, TestSupport.waitForStarted(login, MainActivity::class.java)).setup()
        click(main.get(), R.id.main_tab_mine)
        TestSupport.idleFor(200)
        return main
    }

    /** The login screen as a logged-out user sees it, with an account and a password tapped in. */
    fun logIn(account: String, pwd: String): LoginActivity {
        if (F.isLogin) F.logout(RuntimeEnvironment.getApplication())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.login_et_account, account)
        type(login, R.id.login_et_pwd, pwd)
        click(login, R.id.login_btn_login)
        return login
    }

    /** Taps a view and builds the screen it starts. */
    fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): ActivityController<T> {
        click(from, id)
        return Robolectric.buildActivity(cls, TestSupport.waitForStarted(from, cls)).setup()
    }

    /** Taps a view; toasts shown before are forgotten, so a wait sees only the answer to this tap. */
    fun click(a: Activity, id: Int) {
        ShadowToast.reset()
        a.findViewById<View>(id).performClick()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps a view of the dialog on top. */
    fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /** Waits for the hint dialog with this message and taps its OK button. */
    fun confirmHint(message: String) {
        TestSupport.waitFor(message) {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(R.id.common_hint_tv_message)?.text == message } == true
        }
        clickInDialog(R.id.common_hint_btn_ok)
    }

    /** Waits until the last toast says this. */
    fun waitToast(message: String) = TestSupport.waitFor("toast $message") { TestSupport.lastToast() == message }

    /** An enterprise account made on the backend, with the fields the enterprise registration screen sends. */
    fun registerEnterprise(mobile: String, pwd: String) {
        URL("${F.domain}/api/pc/account/sendSmsCode?mobile=$mobile").readText()
        val answer = call("pc/account/businessUserRegister", mapOf("mobile" to mobile, "code" to TestSupport.lastCode(mobile),
            "password" to pwd, "confirm_password" to pwd, "nickname" to "企业$mobile", "company_name" to "旧公司$mobile",
            "tysh_dm" to "91310000MA1", "username" to "张三", "phone" to "13700000000", "image" to "${F.domain}/upload/x.jpg",
            "company_type" to "国有企业", "jiyin_ms" to "总代", "zhuc_nx" to "1-3年", "ss_hy" to "金融业", "cl_time" to "2001年02月03日",
            "register_address" to "注册地址", "company_address" to "公司地址", "company_email" to "a@b.com",
            "company_http" to "http://c.com", "company_far" to "李四", "zhuc_zb" to "100万", "zhuy_yw" to "软件",
            "yew_fbd" to "华东", "company_mobile" to "021-1234567"))
        if (!answer.contains("\"code\":1")) fail(answer)
    }

    /** Turns a wheel of the dialog on top the way a finger drags it, a row at a time, until it shows this value. */
    fun dialogWheel(id: Int, value: Int) {
        val wheel = ShadowDialog.getLatestDialog().findViewById<NumberPicker>(id)
        TestSupport.waitFor("wheel laid out") { wheel.height > 0 }
        repeat(300) {
            if (wheel.value == value) return
            wheel.scrollBy(0, if (wheel.value > value) wheel.height / 3 else -wheel.height / 3)
        }
        fail("wheel stuck at ${wheel.value}")
    }

    /** A request to the backend with the session of F (a form POST when a form is given), answering the raw JSON. */
    fun call(api: String, form: Map<String, String>? = null): String {
        val connection = URL("${F.domain}/api/$api").openConnection() as HttpURLConnection
        F.headers["Authorization"]?.let { connection.setRequestProperty("Authorization", it) }
        if (form != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            val body = form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.bufferedReader().readText()
    }
}
