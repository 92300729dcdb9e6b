/*
 * Changes the password, mobile and e-mail of a logged-in account through the account settings
 * screens, then checks each change by logging in again. setUp registers a new mobile with the
 * password old123 and logs in through MineSupport.loginToMine. It then opens account settings from
 * the Mine tab, so every test starts from that screen. Codes are requested from the form, read
 * back with TestSupport.lastCode and typed in. Server answers are awaited with waitToast or
 * MineSupport.confirmHint, while the local toasts helper checks messages read straight after a
 * click.
 */
package com.dallarel.designtown.mine

import android.view.View
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.AccountSettingActivity
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.ModifyEmailActivity
import com.dallarel.designtown.activity.ModifyPhoneActivity
import com.dallarel.designtown.activity.ModifyPwdActivity
import com.dallarel.designtown.mine.MineSupport.click
import com.dallarel.designtown.mine.MineSupport.type
import com.dallarel.designtown.mine.MineSupport.waitToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSettingTest {

    /**
     * The account registered in setUp, used to check what its old credentials still do.
     */
    private lateinit var mobile: String
    private lateinit var setting: AccountSettingActivity

    @Before
    fun setUp() {
        TestSupport.useBackend()
        mobile = MineSupport.newMobile()
        TestSupport.registerByMobile(mobile, "old123")
        val main = MineSupport.loginToMine(mobile, "old123").get()
        setting = MineSupport.open(main, R.id.mine_ll_account_setting, AccountSettingActivity::class.java).get()
    }

    @Test
    fun changedPasswordLogsInAndTheOldOneNoLonger() {
        val pwd = MineSupport.open(setting, R.id.account_setting_ll_pwd, ModifyPwdActivity::class.java).get()
        type(pwd, R.id.modify_pwd_et_pwd, "new456")
        type(pwd, R.id.modify_pwd_et_confirm_pwd, "new456")
        click(pwd, R.id.modify_pwd_btn_submit)
        // Once the success hint is confirmed, the password screen must be finishing.
        MineSupport.confirmHint("修改密码成功")
        assertTrue(pwd.isFinishing)

        // The old password must now be refused by the server.
        MineSupport.logIn(mobile, "old123")
        waitToast("密码错误")
        assertFalse(F.isLogin)
        // The new password must reach the main screen.
        TestSupport.waitForStarted(MineSupport.logIn(mobile, "new456"), MainActivity::class.java)
    }

    @Test
    fun mobileAndEmailChangeWithCodesSentToTheNewOnes() {
        val newMobile = MineSupport.newMobile()
        val phone = MineSupport.open(setting, R.id.account_setting_ll_mobile, ModifyPhoneActivity::class.java).get()
        type(phone, R.id.modify_phone_et_phone, newMobile)
        click(phone, R.id.modify_phone_btn_get_captcha)
        waitToast("验证码已发送")
        // The get-code button stays disabled while its countdown runs.
        assertFalse(phone.findViewById<View>(R.id.modify_phone_btn_get_captcha).isEnabled)
        type(phone, R.id.modify_phone_et_captcha, TestSupport.lastCode(newMobile))
        click(phone, R.id.modify_phone_btn_submit)
        MineSupport.confirmHint("更换手机成功")

        // The address reuses the new number, so it is unused as well.
        val address = "m$newMobile@test.com"
        val email = MineSupport.open(setting, R.id.account_setting_ll_email, ModifyEmailActivity::class.java).get()
        type(email, R.id.modify_email_et_email, address)
        click(email, R.id.modify_email_btn_get_captcha)
        waitToast("验证码已发送")
        type(email, R.id.modify_email_et_captcha, TestSupport.lastCode(address))
        click(email, R.id.modify_email_btn_submit)
        MineSupport.confirmHint("更换邮箱成功")

        // Both the new mobile and the new e-mail must log in with the unchanged password.
        TestSupport.waitForStarted(MineSupport.logIn(newMobile, "old123"), MainActivity::class.java)
        TestSupport.waitForStarted(MineSupport.logIn(address, "old123"), MainActivity::class.java)
        MineSupport.logIn(mobile, "old123")
        // The first mobile must no longer name any account.
        waitToast("账号不存在")
    }

    @Test
    fun badInputAndWrongCodesShowTheirMessages() {
        val pwd = MineSupport.open(setting, R.id.account_setting_ll_pwd, ModifyPwdActivity::class.java).get()
        // Submit checks the new password first, then its confirmation, then that the two match.
        toasts(pwd, R.id.modify_pwd_btn_submit, "请输入新的登录密码")
        type(pwd, R.id.modify_pwd_et_pwd, "a1")
        toasts(pwd, R.id.modify_pwd_btn_submit, "请确认新的登录密码")
        type(pwd, R.id.modify_pwd_et_confirm_pwd, "a2")
        toasts(pwd, R.id.modify_pwd_btn_submit, "确认密码与输入密码不一致")

        val phone = MineSupport.open(setting, R.id.account_setting_ll_mobile, ModifyPhoneActivity::class.java).get()
        toasts(phone, R.id.modify_phone_btn_get_captcha, "请输入手机号")
        type(phone, R.id.modify_phone_et_phone, "12345")
        toasts(phone, R.id.modify_phone_btn_get_captcha, "请输入有效的手机号")
        // With the invalid number still typed, submit reports the missing code.
        toasts(phone, R.id.modify_phone_btn_submit, "请输入验证码")
        type(phone, R.id.modify_phone_et_captcha, "123456")
        type(phone, R.id.modify_phone_et_phone, mobile)
        click(phone, R.id.modify_phone_btn_submit)
        // A well-formed number equal to the current one is refused with a message that is awaited
        // rather than read at once.
        waitToast("新手机号与当前手机号相同")
        val other = MineSupport.newMobile()
        type(phone, R.id.modify_phone_et_phone, other)
        click(phone, R.id.modify_phone_btn_get_captcha)
        waitToast("验证码已发送")
        // A wrong six-digit code: the issued one plus one modulo 1,000,000, padded back to six
        // digits. For example, "012345" gives "012346" and "999999" gives "000000".
        type(phone, R.id.modify_phone_et_captcha, ((TestSupport.lastCode(other).toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        click(phone, R.id.modify_phone_btn_submit)
        waitToast("验证码错误")

        val email = MineSupport.open(setting, R.id.account_setting_ll_email, ModifyEmailActivity::class.java).get()
        type(email, R.id.modify_email_et_email, "bad@")
        toasts(email, R.id.modify_email_btn_get_captcha, "请输入有效的邮箱")
        type(email, R.id.modify_email_et_email, "n$other@test.com")
        type(email, R.id.modify_email_et_captcha, "123456")
        click(email, R.id.modify_email_btn_submit)
        // A well-formed address with a code typed but never requested is refused, and the message
        // is awaited.
        waitToast("请先获取验证码")
    }

    /**
     * Clicks and reads the last toast at once, so it suits only messages shown before any request
     * returns.
     */
    private fun toasts(a: android.app.Activity, id: Int, message: String) {
        click(a, id)
        assertEquals(message, TestSupport.lastToast())
    }
}
