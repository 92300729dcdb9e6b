/*
 * Registers personal accounts by mobile and by email, and enterprise accounts with a licence photo
 * from the camera or the gallery. It then logs in with them and checks the role in F.mUser. open
 * clicks a button, waits for the started intent and builds the next activity from it, so earlier
 * activities stay available for the finishing checks. The licence path runs through a dialog menu,
 * a camera or picker result, the crop screen and an upload, each result passed back by hand with
 * receiveResult. The internal functions after the class are shared with ForgetPwdTest, and fresh()
 * draws mobile numbers from a clock-seeded counter.
 */
package com.dallarel.designtown.register

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.crop.CropImageActivity
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.AgreementActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.RegisterActivity
import com.dallarel.designtown.activity.RegisterEnterpriseActivity
import com.dallarel.designtown.activity.RegisterPersonalActivity
import com.dallarel.designtown.constants.CompanyIndustry
import com.dallarel.designtown.constants.CompanyNature
import com.dallarel.designtown.view.mediapicker.activity.MediaPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Jobs 5 and 6: personal and enterprise registration, then the new account logs in. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun personalRegistrationByMobileClosesTheRegisterScreensAndTheAccountLogsIn() {
        val mobile = fresh()
        val login = build(LoginActivity::class.java, null)
        val register = open(login, R.id.login_btn_register, RegisterActivity::class.java)
        val personal = open(register, R.id.register_btn_personal, RegisterPersonalActivity::class.java)
        // The agreement screen is opened and closed with its back button before the form is
        // filled.
        val agreement = open(personal, R.id.register_personal_btn_agreement, AgreementActivity::class.java)
        agreement.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(agreement.isFinishing)

        type(personal, R.id.register_personal_et_account, mobile)
        click(personal, R.id.register_personal_btn_get_captcha)
        TestSupport.waitFor("countdown") { text(personal, R.id.register_personal_btn_get_captcha).endsWith("秒后重试") }
        type(personal, R.id.register_personal_et_captcha, TestSupport.lastCode(mobile))
        type(personal, R.id.register_personal_et_pwd, "pw1234")
        type(personal, R.id.register_personal_et_confirm_pwd, "pw1234")
        click(personal, R.id.register_personal_btn_login)
        // Success is expected to finish both the personal screen and the register chooser, while
        // leaving the login screen open for logIn.
        TestSupport.waitFor("registered") { personal.isFinishing }
        assertEquals("注册成功", TestSupport.lastToast())
        assertTrue(register.isFinishing)
        assertFalse(login.isFinishing)

        logIn(login, mobile, "pw1234")
        // A personal account is expected to log in with role 1; the enterprise test expects 2.
        assertEquals(1, F.mUser.role)
    }

    @Test
    fun personalRegistrationByEmailTakesTheEmailCode() {
        val email = "r${fresh()}@example.com"
        val personal = build(RegisterPersonalActivity::class.java, null)
        type(personal, R.id.register_personal_et_account, email)
        click(personal, R.id.register_personal_btn_get_captcha)
        // This test waits on the code-sent toast rather than the countdown text.
        TestSupport.waitFor("code") { TestSupport.lastToast() == "验证码已发送" }
        type(personal, R.id.register_personal_et_captcha, TestSupport.lastCode(email))
        type(personal, R.id.register_personal_et_pwd, "pw1234")
        type(personal, R.id.register_personal_et_confirm_pwd, "pw1234")
        click(personal, R.id.register_personal_btn_login)
        TestSupport.waitFor("registered") { personal.isFinishing }
        assertEquals("注册成功", TestSupport.lastToast())
    }

    @Test
    fun personalRegistrationChecksEachFieldAndShowsTheServerMessage() {
        val p = build(RegisterPersonalActivity::class.java, null)
        assertToast("请输入手机号/邮箱") { click(p, R.id.register_personal_btn_get_captcha) }
        type(p, R.id.register_personal_et_account, "abc")
        assertToast("请输入有效的手机号/邮箱") { click(p, R.id.register_personal_btn_get_captcha) }
        assertToast("请输入验证码") { click(p, R.id.register_personal_btn_login) }
        type(p, R.id.register_personal_et_captcha, "123456")
        assertToast("请输入密码") { click(p, R.id.register_personal_btn_login) }
        type(p, R.id.register_personal_et_pwd, "pw1")
        assertToast("请输入确认的密码") { click(p, R.id.register_personal_btn_login) }
        type(p, R.id.register_personal_et_confirm_pwd, "pw2")
        assertToast("确认密码与输入密码不一致") { click(p, R.id.register_personal_btn_login) }
        type(p, R.id.register_personal_et_confirm_pwd, "pw1")
        // The passwords now match, but "abc" is rejected again on submit.
        assertToast("请输入有效的手机号/邮箱") { click(p, R.id.register_personal_btn_login) }
        // no code was sent to this mobile: the server's message is shown and the screen stays
        type(p, R.id.register_personal_et_account, fresh())
        click(p, R.id.register_personal_btn_login)
        TestSupport.waitFor("server message") { TestSupport.lastToast() == "请先获取验证码" }
        assertFalse(p.isFinishing)
    }

    @Test
    fun enterpriseRegistrationWithCameraLicenceLogsInAsEnterprise() {
        val mobile = fresh()
        val login = build(LoginActivity::class.java, null)
        val register = open(login, R.id.login_btn_register, RegisterActivity::class.java)
        val e = open(register, R.id.register_btn_enterprise, RegisterEnterpriseActivity::class.java)
        // fillCompany confirms each picker without turning it, so the fields are expected to show
        // the first enum values and today's date.
        fillCompany(e, mobile)
        assertEquals(CompanyNature.values()[0].natureName, text(e, R.id.register_enterprise_tv_company_nature))
        assertEquals(CompanyIndustry.values()[0].industryName, text(e, R.id.register_enterprise_tv_company_industry))
        // Today's date is formatted with the default locale in the same year-month-day pattern the
        // field is compared against.
        assertEquals(SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date()),
            text(e, R.id.register_enterprise_tv_company_establishment_date))

        // licence photo: menu -> camera (answered with a picture file) -> square crop -> upload
        shadowOf(e).grantPermissions(Manifest.permission.CAMERA)
        menu(e, R.id.upload_menu_btn_take_picture)
        // The started camera intent carries the output Uri where the app looks for the picture.
        val camera = shadowOf(e).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A picture file is written into F.imagesFolder under the Uri's last path segment, so the
        // file that the output Uri names exists.
        TestSupport.photoFile(File(F.imagesFolder), output.lastPathSegment!!)
        // RESULT_OK comes with an empty Intent; the picture is found through the output Uri chosen
        // above.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, Intent())
        cropAndUpload(e)

        click(e, R.id.register_enterprise_btn_get_captcha)
        TestSupport.waitFor("code") { TestSupport.lastToast() == "验证码已发送" }
        type(e, R.id.register_enterprise_et_captcha, TestSupport.lastCode(mobile))
        click(e, R.id.register_enterprise_btn_login)
        TestSupport.waitFor("registered") { e.isFinishing }
        assertEquals("注册成功", TestSupport.lastToast())
        assertTrue(register.isFinishing)

        logIn(login, mobile, "pw1234")
        assertEquals(2, F.mUser.role)
    }

    @Test
    fun enterpriseLicenceFromTheGalleryPickerIsCroppedAndUploaded() {
        // The picture is written to the parent of the images folder, and its path is what the
        // provider below returns.
        val photo = TestSupport.photoFile(File(F.imagesFolder).parentFile, "gallery.jpg")
        // A provider registered for the media authority answers every query with one row whose
        // DATA column holds the photo's path.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo.path)) }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
        val e = build(RegisterEnterpriseActivity::class.java, null)
        // Storage and phone-state permissions are granted before the gallery item is clicked.
        shadowOf(e).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        menu(e, R.id.upload_menu_btn_from_gallery)
        val pick = TestSupport.waitForStarted(e, MediaPickerActivity::class.java)
        val picker = build(MediaPickerActivity::class.java, pick)
        val grid = picker.findViewById<RecyclerView>(R.id.media_picker_rv)
        // The grid is measured and laid out at 900 by 900 px so its first cell exists as a child
        // view that can be clicked.
        grid.measure(0, 0)
        grid.layout(0, 0, 900, 900)
        grid.getChildAt(0).performClick()
        click(picker, R.id.media_picker_btn_done)
        // The picker's own result intent is handed back to the enterprise screen as its activity
        // result.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        cropAndUpload(e)
    }

    @Test
    fun enterpriseRegistrationChecksItsFields() {
        val e = build(RegisterEnterpriseActivity::class.java, null)
        // With every field empty, the company name is the first check reported.
        assertToast("请输入公司名称") { click(e, R.id.register_enterprise_btn_login) }
        fillCompany(e, "r@example.com")
        // The email account set here is refused by the code request, which asks for a valid
        // mobile.
        assertToast("请输入有效的手机号") { click(e, R.id.register_enterprise_btn_get_captcha) }
        // All fields are filled except the licence, whose absence is reported on submit.
        assertToast("请上传营业执照") { click(e, R.id.register_enterprise_btn_login) }
    }

    /** Types every company field and confirms the first item of each picker and today's date. */
    private fun fillCompany(e: Activity, account: String) {
        // Each text field gets a distinct value built from its own id.
        for (id in intArrayOf(R.id.register_enterprise_et_company_name, R.id.register_enterprise_et_company_address,
                R.id.register_enterprise_et_company_registered_place, R.id.register_enterprise_et_company_phone,
                R.id.register_enterprise_et_company_website, R.id.register_enterprise_et_company_contact_name,
                R.id.register_enterprise_et_company_contact_phone, R.id.register_enterprise_et_company_credit_code,
                R.id.register_enterprise_et_company_legal_person, R.id.register_enterprise_et_company_registered_capital,
                R.id.register_enterprise_et_company_main_business, R.id.register_enterprise_et_company_main_business_distribution,
                R.id.register_enterprise_et_nickname)) type(e, id, "测试$id")
        type(e, R.id.register_enterprise_et_company_email, "co@example.com")
        type(e, R.id.register_enterprise_et_account, account)
        type(e, R.id.register_enterprise_et_pwd, "pw1234")
        type(e, R.id.register_enterprise_et_confirm_pwd, "pw1234")
        // Each pair is a field to click and the confirm button of the dialog it opens. Confirming
        // without turning any wheel keeps the dialog's first item or default date.
        for ((tv, select) in listOf(R.id.register_enterprise_tv_company_nature to R.id.select_company_nature_tv_select,
                R.id.register_enterprise_tv_company_management_model to R.id.select_company_manage_model_tv_select,
                R.id.register_enterprise_tv_company_registered_age to R.id.select_company_registered_age_tv_select,
                R.id.register_enterprise_tv_company_industry to R.id.select_company_industry_tv_select,
                R.id.register_enterprise_tv_company_establishment_date to R.id.custom_date_picker_tv_select)) {
            click(e, tv)
            ShadowDialog.getLatestDialog().findViewById<View>(select).performClick()
        }
    }

    private fun menu(e: Activity, item: Int) {
        // The upload button opens a dialog menu, and item is the button clicked in it.
        click(e, R.id.register_enterprise_btn_upload_business_license)
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
    }

    /** Answers the crop screen the activity opened, then waits for the uploaded file's name. */
    private fun cropAndUpload(e: Activity) {
        // The crop screen is built from the request the activity started, and its own result code
        // and intent are passed back unchanged.
        val request = TestSupport.waitForStarted(e, CropImageActivity::class.java)
        val crop = build(CropImageActivity::class.java, request)
        click(crop, R.id.crop_btn_done)
        shadowOf(e).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The upload counts as done once the licence field shows a file name ending in .jpg.
        TestSupport.waitFor("upload") { text(e, R.id.register_enterprise_tv_business_license).endsWith(".jpg") }
        assertEquals("上传成功", TestSupport.lastToast())
    }
}

/**
 * Seeded from the clock, divided by 7 and kept below 10,000,000, so separate runs start from
 * different values. fresh() takes the counter modulo 100,000,000, pads it to 8 digits and puts 137
 * in front, giving 11 digits; a counter of 1234567 gives 13701234567. It increments on each call,
 * so numbers within a run differ.
 */
private var sSeq = System.currentTimeMillis() / 7 % 10_000_000

/** A mobile number no other test uses. */
internal fun fresh() = "137" + (sSeq++ % 100_000_000).toString().padStart(8, '0')

/**
 * setup() takes the activity through create, start and resume, so it is ready to be clicked. A
 * null intent builds it with the default launch intent.
 */
internal fun <T : Activity> build(cls: Class<T>, intent: Intent?): T =
    Robolectric.buildActivity(cls, intent).setup().get()

internal fun <T : Activity> open(from: Activity, button: Int, cls: Class<T>): T {
    click(from, button)
    // The next screen is built only after the click's started intent has been seen, and it is
    // built from that intent.
    return build(cls, TestSupport.waitForStarted(from, cls))
}

internal fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

internal fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

internal fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/**
 * Idling 10 ms lets a toast posted by the action show before the last toast is compared. An action
 * that shows no toast leaves the previous one to be compared.
 */
internal fun assertToast(expected: String, action: () -> Unit) {
    action()
    TestSupport.idleFor(10)
    assertEquals(expected, TestSupport.lastToast())
}

/** Password login on the login screen the user came back to; it reaches MainActivity. */
internal fun logIn(login: LoginActivity, account: String, pwd: String) {
    // Types the account and password on the login screen that is still open, then clicks login.
    type(login, R.id.login_et_account, account)
    type(login, R.id.login_et_pwd, pwd)
    click(login, R.id.login_btn_login)
    // MainActivity is only waited for as a started intent, not built, and F.isLogin confirms the
    // stored login.
    TestSupport.waitForStarted(login, MainActivity::class.java)
    assertTrue(F.isLogin)
}
