/*
 * Exercises the enterprise authentication screens against the test backend. Before each test, a
 * fresh enterprise account is registered with known field values and logged in through the app to
 * the Mine tab. The authentication screen is then opened, and the test waits until the registered
 * company name shows. The tests save the yes/no choices, edit the company info with wheel pickers,
 * a date dialog and a logo from the camera or the gallery, and check the modify form's field
 * checks. Every logo goes through cropAndSave, which crops it, waits for the upload, submits the
 * form and reads back the logo the backend stores.
 */
package com.dallarel.designtown.mine

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.crop.CropImageActivity
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.EnterpriseAuthActivity
import com.dallarel.designtown.activity.EnterpriseInfoModifyActivity
import com.dallarel.designtown.mine.MineSupport.click
import com.dallarel.designtown.mine.MineSupport.clickInDialog
import com.dallarel.designtown.mine.MineSupport.dialogWheel
import com.dallarel.designtown.mine.MineSupport.text
import com.dallarel.designtown.mine.MineSupport.type
import com.dallarel.designtown.view.mediapicker.activity.MediaPickerActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EnterpriseAuthTest {

    /**
     * A fresh number for each test; it is also built into the company names, so a wait matches
     * only this account's data.
     */
    private lateinit var mobile: String
    /**
     * Replaced when the authentication screen is rebuilt, so later steps must read it again and
     * not keep an older activity.
     */
    private lateinit var auth: ActivityController<EnterpriseAuthActivity>

    @Before
    fun setUp() {
        // Must run first, since the registration and login below both go to the backend.
        TestSupport.useBackend()
        mobile = MineSupport.newMobile()
        MineSupport.registerEnterprise(mobile, "pw1234")
        val main = MineSupport.loginToMine(mobile, "pw1234").get()
        auth = MineSupport.open(main, R.id.mine_ll_enterprise_auth, EnterpriseAuthActivity::class.java)
        // The screen loads its data asynchronously, so the test waits for the company name that
        // registerEnterprise sent before it reads any field.
        TestSupport.waitFor("registered info") { text(auth.get(), R.id.enterprise_auth_tv_company_name) == "旧公司$mobile" }
    }

    @Test
    fun needsAreSavedAndTheInfoIsEditedWithPickersDateAndCameraLogo() {
        val texts = intArrayOf(R.id.enterprise_auth_tv_company_industry, R.id.enterprise_auth_tv_company_nature,
            R.id.enterprise_auth_tv_company_management_model, R.id.enterprise_auth_tv_establishment_date)
        // These are the ss_hy, company_type, jiyin_ms and cl_time values sent at registration,
        // shown unchanged.
        assertEquals(listOf("金融业", "国有企业", "总代", "2001年02月03日"), texts.map { text(auth.get(), it) })
        // Each pair names a list and the row whose yes button gets ticked: row 0 of the first
        // list, row 1 of the second and row 2 of the third.
        val choices = listOf(R.id.enterprise_auth_rv_company_info to 0, R.id.enterprise_auth_rv_cbrs to 1, R.id.enterprise_auth_rv_sbzc to 2)
        choices.forEach { (list, at) -> yes(auth.get(), list, at).performClick() }
        type(auth.get(), R.id.enterprise_et_need_to_know, "融资")
        click(auth.get(), R.id.enterprise_auth_btn_submit)
        clickInDialog(R.id.common_alert_btn_right)
        MineSupport.confirmHint("提交成功")
        assertTrue(auth.get().isFinishing)
        // A newly built screen has to load the choices from the backend, so the wait below proves
        // they were saved and not just kept in memory.
        auth = Robolectric.buildActivity(EnterpriseAuthActivity::class.java).setup()
        TestSupport.waitFor("saved choices") { choices.all { (list, at) -> yes(auth.get(), list, at).isChecked } }
        // Row 0 of the second list was never ticked and comes back unchecked, so the saved state
        // is per row.
        assertFalse(yes(auth.get(), R.id.enterprise_auth_rv_cbrs, 0).isChecked)

        val modify = MineSupport.open(auth.get(), R.id.enterprise_auth_btn_modify, EnterpriseInfoModifyActivity::class.java).get()
        // The modify form is prefilled from the account; this is the yew_fbd value sent at
        // registration.
        assertEquals("华东", text(modify, R.id.enterprise_info_modify_et_company_main_business_distribution))
        type(modify, R.id.enterprise_info_modify_et_name, "新公司$mobile")
        // Wheel values 6, 1 and 0 are checked as the industry, nature and model texts below, and
        // the date wheels 2010, 6 and 1 as "2010年06月01日".
        pick(modify, R.id.enterprise_info_modify_tv_company_industry, R.id.select_company_industry_pv, 6, R.id.select_company_industry_tv_select)
        pick(modify, R.id.enterprise_info_modify_tv_company_nature, R.id.select_company_nature_pv, 1, R.id.select_company_nature_tv_select)
        pick(modify, R.id.enterprise_info_modify_tv_company_management_model, R.id.select_company_manage_model_pv, 0,
            R.id.select_company_manage_model_tv_select)
        click(modify, R.id.enterprise_info_modify_tv_establishment_date)
        dialogWheel(R.id.custom_date_picker_pv_year, 2010)
        dialogWheel(R.id.custom_date_picker_pv_month, 6)
        dialogWheel(R.id.custom_date_picker_pv_day, 1)
        clickInDialog(R.id.custom_date_picker_tv_select)

        // the logo: the camera's photo is cropped square, compressed and uploaded
        shadowOf(modify).grantPermissions(Manifest.permission.CAMERA)
        click(modify, R.id.enterprise_info_modify_btn_upload)
        clickInDialog(R.id.upload_menu_btn_take_picture)
        // With the camera granted, the capture is started for a result, and its EXTRA_OUTPUT Uri
        // names the file the screen will read.
        val camera = shadowOf(modify).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A photo is written into F.imagesFolder under the Uri's last path segment, so the file
        // exists when the screen handles RESULT_OK with no data.
        TestSupport.photoFile(File(F.imagesFolder), camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null)
        val logo = cropAndSave(modify)

        // Pausing and resuming makes the authentication screen reload the edited info from the
        // backend.
        auth.pause().resume()
        TestSupport.waitFor("edited info") { text(auth.get(), R.id.enterprise_auth_tv_company_name) == "新公司$mobile" }
        assertEquals(listOf("信息传输、计算机服务和软件业", "股份有限公司", "连锁", "2010年06月01日"), texts.map { text(auth.get(), it) })
        // The stored logo is fetched over HTTP; equal width and height show that the square crop
        // survived compression and upload.
        val image = ImageIO.read(URL(logo))
        assertEquals(image.width, image.height)
    }

    @Test
    fun logoFromTheGalleryIsCroppedUploadedAndSaved() {
        val modify = MineSupport.open(auth.get(), R.id.enterprise_auth_btn_modify, EnterpriseInfoModifyActivity::class.java).get()
        // a picture put into the device's MediaStore
        val photo = modify.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        val path = modify.contentResolver.query(photo, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0))
        }
        TestSupport.photoFile(path.parentFile!!, path.name)
        // Granted before the gallery item is tapped, so the screen goes on to the picker instead
        // of asking for permissions.
        shadowOf(modify).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        click(modify, R.id.enterprise_info_modify_btn_upload)
        clickInDialog(R.id.upload_menu_btn_from_gallery)
        val pick = TestSupport.waitForStarted(modify, MediaPickerActivity::class.java)
        // Started activities are only recorded, so the picker is built from the captured intent,
        // and its result is handed back to the form below.
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, pick).setup().get()
        TestSupport.idleFor(100)
        // The first cell is the one picture inserted above.
        picker.findViewById<RecyclerView>(R.id.media_picker_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        click(picker, R.id.media_picker_btn_done)
        shadowOf(modify).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        cropAndSave(modify)
    }

    @Test
    fun modifyChecksItsFieldsAndShowsTheServerMessage() {
        var modify = MineSupport.open(auth.get(), R.id.enterprise_auth_btn_modify, EnterpriseInfoModifyActivity::class.java).get()
        // With no logo yet, the form stops at the image check before it checks any other field.
        click(modify, R.id.enterprise_info_modify_btn_modify)
        assertEquals("请上传企业图片", TestSupport.lastToast())
        // Setting a logo directly on the backend lets the next attempt pass the image check; the
        // resume makes the screen load it.
        MineSupport.call("pc/user/userEdit", mapOf("logo" to "${F.domain}/upload/logo.jpg"))
        auth.pause().resume()
        // Waits until the reload's dialog is gone before the modify form is opened again.
        TestSupport.waitFor("reload") { !ShadowDialog.getLatestDialog().isShowing }
        modify = MineSupport.open(auth.get(), R.id.enterprise_auth_btn_modify, EnterpriseInfoModifyActivity::class.java).get()
        type(modify, R.id.enterprise_info_modify_et_name, "")
        click(modify, R.id.enterprise_info_modify_btn_modify)
        assertEquals("请输入企业名称", TestSupport.lastToast())
        type(modify, R.id.enterprise_info_modify_et_name, "新公司")
        // The bad email gets past the form's local checks. The message comes from the server after
        // the confirm dialog, so the test waits for the toast instead of reading it at once.
        type(modify, R.id.enterprise_info_modify_et_email, "not-an-email")
        click(modify, R.id.enterprise_info_modify_btn_modify)
        clickInDialog(R.id.common_alert_btn_right)
        MineSupport.waitToast("公司邮箱格式不正确")
        // the camera refused: the upload menu says so
        while (shadowOf(modify).nextStartedActivity != null) continue
        click(modify, R.id.enterprise_info_modify_btn_upload)
        clickInDialog(R.id.upload_menu_btn_take_picture)
        // Without the camera permission, the request is recorded as an activity start with the
        // REQUEST_PERMISSIONS action. Answering it through receiveResult with a DENIED result
        // reaches the screen's permission callback.
        val ask = shadowOf(modify).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.action)
        shadowOf(modify).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        MineSupport.waitToast("相机权限授权失败，请到设置里开启权限")
    }

    /**
     * Idles so the list can bind, then returns the yes button of the row at that position; the !!
     * fails the test if that row is not laid out.
     */
    private fun yes(a: Activity, list: Int, at: Int): RadioButton {
        TestSupport.idleFor(50)
        val holder = a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(at)!!
        return holder.itemView.findViewById(R.id.item_check_option_rb_yes)
    }

    /**
     * Opens the field's picker dialog, turns its wheel to the value and taps the dialog's select
     * button, as a user would.
     */
    private fun pick(a: Activity, field: Int, wheel: Int, value: Int, select: Int) {
        click(a, field)
        dialogWheel(wheel, value)
        clickInDialog(select)
    }

    /** Crops the picked photo, waits for its upload, saves the form and answers the logo the backend keeps. */
    private fun cropAndSave(modify: EnterpriseInfoModifyActivity): String {
        // Waits for the screen to start the crop, builds the crop activity from that request and
        // relays its result, since started activities are only recorded.
        val request: Intent = TestSupport.waitForStarted(modify, CropImageActivity::class.java)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request).setup().get()
        click(crop, R.id.crop_btn_done)
        shadowOf(modify).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The upload must finish before the form is submitted, or the form would not send the new
        // logo.
        MineSupport.waitToast("上传成功")
        click(modify, R.id.enterprise_info_modify_btn_modify)
        clickInDialog(R.id.common_alert_btn_right)
        MineSupport.confirmHint("修改成功")
        // Reads the profile with the session held in F; the logo must sit under F.domain +
        // "/upload/", and it is returned for the caller to fetch.
        val info = JsonParser.parseString(MineSupport.call("pc/user/getUserInfo")).asJsonObject
        val logo = info.getAsJsonObject("data").getAsJsonObject("registerInfo").get("logo").asString
        assertTrue(logo, logo.startsWith(F.domain + "/upload/"))
        return logo
    }
}
