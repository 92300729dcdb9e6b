/*
 * Covers the feedback flow under Robolectric. The menu screen opens the form with a title for each
 * category. A logged-in form refuses to submit without a description or photos, collects photos
 * from the camera and the gallery up to five, and gives a slot back when a photo is deleted. It
 * then uploads the photos and sends the feedback, which the test reads back from the backend's
 * state. The photo grid's add tile opens the upload menu through menuItem. Because started
 * activities are only recorded, the camera's file, the picker and each result are supplied by the
 * test.
 */
package com.dallarel.designtown.mine

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.FeedbackActivity
import com.dallarel.designtown.activity.FillFeedbackActivity
import com.dallarel.designtown.view.mediapicker.activity.MediaPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /**
     * Runs TestSupport.resetFileProvider before each test; the camera step reads a content Uri
     * from the capture intent.
     */
    @org.junit.Before
    fun setUp() = TestSupport.resetFileProvider()

    @Test
    fun eachCategoryOpensTheFormWithItsTitle() {
        val menu = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Each category row, paired with the title the form must show when that row opens it.
        val titles = mapOf(R.id.feedback_ll_crash to "闪退、卡顿或界面错误", R.id.feedback_ll_account to "账号",
            R.id.feedback_ll_policy to "政策相关", R.id.feedback_ll_enterprise to "企业相关", R.id.feedback_ll_other to "其他问题")
        for ((row, title) in titles) {
            menu.findViewById<View>(row).performClick()
            // The click only records the start, so each form is built from the intent the menu
            // sent.
            val form = Robolectric.buildActivity(FillFeedbackActivity::class.java,
                TestSupport.waitForStarted(menu, FillFeedbackActivity::class.java)).setup().get()
            assertEquals(title, form.findViewById<TextView>(R.id.fill_feedback_tv_title).text.toString())
        }
    }

    @Test
    fun photosFromTheCameraAndTheGalleryUpToTheMaximumThenSubmit() {
        // logged in: Mine -> 意见反馈 -> 政策相关
        TestSupport.useBackend()
        val mobile = MineSupport.newMobile()
        TestSupport.registerByMobile(mobile, "pw1234")
        val main = MineSupport.loginToMine(mobile, "pw1234").get()
        val menu = MineSupport.open(main, R.id.mine_ll_feedback, FeedbackActivity::class.java).get()
        val form = MineSupport.open(menu, R.id.feedback_ll_policy, FillFeedbackActivity::class.java).get()
        val submit = form.findViewById<View>(R.id.fill_feedback_btn_submit)
        val count = form.findViewById<TextView>(R.id.fill_feedback_tv_photo_cnt)
        submit.performClick()
        // The description is checked before the photos, so an empty form reports the missing text
        // first.
        assertEquals("请填写问题描述", TestSupport.lastToast())
        form.findViewById<EditText>(R.id.fill_feedback_et_question).setText("打开页面闪退")
        // Six characters typed against a limit of 300.
        assertEquals("6/300", form.findViewById<TextView>(R.id.fill_feedback_tv_txt_cnt).text.toString())
        submit.performClick()
        assertEquals("请上传相应的问题截图", TestSupport.lastToast())

        // camera: the device writes the picture at the path the app asked for
        shadowOf(form).grantPermissions(Manifest.permission.CAMERA)
        menuItem(form, R.id.upload_menu_btn_take_picture)
        val capture = shadowOf(form).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        TestSupport.photoFile(File(F.imagesFolder), output.lastPathSegment!!)
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null)
        // One photo of a maximum of five.
        assertEquals("1/5", count.text.toString())
        val thumbnail = photos(form).getChildAt(0).findViewById<ImageView>(R.id.item_select_photo_img)
        // The thumbnail is decoded asynchronously, so the test waits for a drawable.
        TestSupport.waitFor("the thumbnail") { thumbnail.drawable != null }

        // gallery: five pictures on the device, four places left
        for (i in 1..5) {
            val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "p$i.jpg") }
            val row = form.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            // the store chooses the file's path; the picture is written there
            form.contentResolver.query(row, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
                it.moveToFirst()
                val file = File(it.getString(0))
                TestSupport.photoFile(file.parentFile!!, file.name)
            }
        }
        shadowOf(form).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        menuItem(form, R.id.upload_menu_btn_from_gallery)
        val pick = TestSupport.waitForStarted(form, MediaPickerActivity::class.java)
        // maxSum is the free places: 5 minus the one camera photo gives 4.
        assertEquals(4, pick.getIntExtra("maxSum", 0))
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, pick).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.media_picker_rv)
        TestSupport.idleFor(100)
        assertEquals(5, grid.adapter!!.itemCount)
        // The fifth tap goes over the limit of 4 and is refused with a toast instead of being
        // selected.
        for (i in 0 until 5) grid.getChildAt(i).performClick()
        assertEquals("最多只能选择4张图片", TestSupport.lastToast())
        picker.findViewById<View>(R.id.media_picker_btn_done).performClick()
        shadowOf(form).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // One camera photo plus four from the gallery gives 5/5. At the maximum, no add tile is
        // shown.
        assertEquals("5/5", count.text.toString())
        assertEquals(0, addTiles(form))

        // deleting one brings the add tile back
        photos(form).getChildAt(0).findViewById<View>(R.id.item_select_photo_btn_delete).performClick()
        assertEquals("4/5", count.text.toString())
        assertEquals(1, addTiles(form))

        // submit uploads the four photos, then sends the feedback with their URLs and closes
        form.findViewById<EditText>(R.id.fill_feedback_et_contact).setText("13900001111")
        submit.performClick()
        TestSupport.waitFor("feedback sent") { form.isFinishing }
        assertEquals("反馈提交成功", TestSupport.lastToast())
        // The backend keeps the feedback it received; the last entry is this submission.
        val sent = TestSupport.backendState().getAsJsonArray("feedbacks").last().asJsonObject
        assertEquals(listOf("政策相关", "打开页面闪退", "13900001111"), listOf("title", "content", "contact").map { sent.get(it).asString })
        val urls = sent.getAsJsonArray("images").map { it.asString }
        // Four distinct URLs, one for each remaining photo, so every photo was uploaded on its
        // own.
        assertEquals(4, urls.toSet().size)
        assertTrue(urls.all { it.startsWith(F.domain + "/upload/") && it.endsWith(".jpg") })
    }

    @Test
    fun refusedCameraShowsTheMessage() {
        // No permission is granted here, so the camera item makes the form ask for CAMERA.
        val form = Robolectric.buildActivity(FillFeedbackActivity::class.java).setup().get()
        menuItem(form, R.id.upload_menu_btn_take_picture)
        val request = shadowOf(form).lastRequestedPermission
        // The denial is returned with the request's own code, so the form's callback treats it as
        // the answer to its request.
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        TestSupport.idleFor(100)
        assertEquals("相机权限授权失败，请到设置里开启权限", TestSupport.lastToast())
    }

    private fun photos(form: FillFeedbackActivity): RecyclerView {
        TestSupport.idleFor(100)
        return form.findViewById(R.id.fill_feedback_rv_photo)
    }

    /**
     * Counts the add tiles that are visible among the grid's laid-out children; 0 means the grid
     * is full.
     */
    private fun addTiles(form: FillFeedbackActivity): Int {
        val rv = photos(form)
        return (0 until rv.childCount).count { rv.getChildAt(it).findViewById<View>(R.id.item_select_photo_img_add).visibility == View.VISIBLE }
    }

    /** Taps the add tile, then this item of the upload menu. */
    private fun menuItem(form: FillFeedbackActivity, item: Int) {
        // Takes the first visible add tile. first throws if none is visible, so this cannot be
        // called while the grid holds five photos.
        val rv = photos(form)
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.item_select_photo_img_add) }
            .first { it.visibility == View.VISIBLE }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        TestSupport.idleFor(100)
    }
}
