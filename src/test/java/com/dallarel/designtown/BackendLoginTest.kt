/*
 * Logs in through the login screen against the local backend and checks the session it leaves. The
 * account is registered on the backend first. The reply arrives on the main looper, so
 * waitForStarted runs that looper until MainActivity is started. After that, F must report a login
 * and carry a Basic Authorization header.
 */
package com.dallarel.designtown

import android.widget.EditText
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {

    @Test
    fun passwordLoginAgainstTheBackendReachesMainWithTheToken() {
        TestSupport.useBackend()
        TestSupport.registerByMobile("13900000001", "secret1")

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_et_account).setText("13900000001")
        login.findViewById<EditText>(R.id.login_et_pwd).setText("secret1")
        login.findViewById<android.view.View>(R.id.login_btn_login).performClick()

        TestSupport.waitForStarted(login, MainActivity::class.java)
        assertTrue(F.isLogin)
        assertTrue(F.headers["Authorization"]!!.matches(Regex("Basic \\S+")))
    }
}
