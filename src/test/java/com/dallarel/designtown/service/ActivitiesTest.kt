/*
 * Tests the activities sub-tab under Robolectric, against the backend that setUp selects before
 * each test. The long test follows one user path: a list row opens the detail, a guest's apply tap
 * is answered with a login prompt, the user logs in, fills the sign-up form, sees the success
 * dialog and then finds the activity under My activities. The other tests open the detail straight
 * by id. One checks the form's validation order and the server's messages, and one checks an ended
 * activity's disabled button. The helpers wait for the detail's content before reading its button,
 * and fill the form's three required fields.
 */
package com.dallarel.designtown.service

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ActivitiesApplyActivity
import com.dallarel.designtown.activity.ActivitiesDetailActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MyActivitiesActivity
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.service.ServiceUi.dialogTexts
import com.dallarel.designtown.service.ServiceUi.opened
import com.dallarel.designtown.service.ServiceUi.tapDialog
import com.dallarel.designtown.service.ServiceUi.waitRows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 18: the activities sub-tab, the detail (guests asked to log in), the sign-up and My activities. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    /**
     * Starts the detail for one activity by passing its id as the Key.ACTIVITY_ID extra, which
     * skips the list; the tests use ids 604 (open) and 603 (ended).
     */
    private fun detail(id: Long) = ServiceUi.open(ActivitiesDetailActivity::class.java,
        android.content.Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailActivity::class.java).putExtra(Key.ACTIVITY_ID, id))

    /** The detail's apply button, once the detail has loaded. */
    private fun applyButton(detail: ActivitiesDetailActivity): TextView {
        // Waits for the content layout to show so that the text and enabled state read later come
        // from the loaded activity.
        TestSupport.waitFor("detail") { detail.findViewById<View>(R.id.activities_detail_ll_content).isShown }
        return detail.findViewById(R.id.activities_detail_btn_apply)
    }

    /** Fills the required fields, taps submit and, when asked, confirms. */
    private fun submit(form: ActivitiesApplyActivity, name: String, phone: String, company: String) {
        form.findViewById<EditText>(R.id.activities_apply_et_name).setText(name)
        form.findViewById<EditText>(R.id.activities_apply_et_phone).setText(phone)
        form.findViewById<EditText>(R.id.activities_apply_et_enterprise_name).setText(company)
        form.findViewById<View>(R.id.activities_apply_btn_submit).performClick()
        // The confirm dialog is tapped only when a company name was given, because an empty
        // company stops at a validation toast and no dialog is expected then.
        if (company.isNotEmpty()) tapDialog(R.id.common_alert_btn_right)
    }

    @Test
    fun guestIsAskedToLogInThenSignsUpAndTheActivityShowsUnderMyActivities() {
        val main = ServiceUi.serviceTab(R.id.service_rb_activities_apply)
        val list = main.findViewById<RecyclerView>(R.id.activities_rv_activities)
        // Three rows are expected, and the first row's text begins with its sign-up state followed
        // by the title.
        assertTrue(waitRows(list, 3).startsWith("报名中 设计周开放日"))
        ServiceUi.clickRow(list, 0)
        val detail = opened(main, ActivitiesDetailActivity::class.java)
        val apply = applyButton(detail)
        // The address line and the apply button are already shown to a guest, before any login.
        assertTrue(ServiceUi.screen(detail).contains("活动地址：园区会展中心 点击报名"))

        apply.performClick()
        // For a guest, apply opens a login prompt instead of the form, and the prompt's right
        // button leads to LoginActivity.
        assertTrue(dialogTexts().startsWith("您还未登录，是否立即登录？"))
        tapDialog(R.id.common_alert_btn_right)
        // The login happens in the LoginActivity that was just started; the same detail and button
        // are then reused, so the next tap opens the form.
        ServiceUi.logIn(TestSupport.waitForStarted(detail, LoginActivity::class.java))

        apply.performClick()
        val form = opened(detail, ActivitiesApplyActivity::class.java)
        assertTrue(ServiceUi.screen(form).contains("设计周开放日"))
        // The job field is set only here; the validation test signs up without it, so it is not
        // among the fields that submit must fill.
        form.findViewById<EditText>(R.id.activities_apply_et_job).setText("设计师")
        submit(form, "张三", "13900001111", "某某设计工作室")
        TestSupport.waitFor("signed up") { dialogTexts().contains("报名成功") }
        tapDialog(R.id.common_hint_btn_ok)
        // Dismissing the success hint is expected to finish the form.
        assertTrue(form.isFinishing)

        val mine = ServiceUi.open(MyActivitiesActivity::class.java)
        // The new sign-up must appear as a row on a freshly opened My activities screen.
        assertTrue(waitRows(mine.findViewById(R.id.my_activities_rv_activities), 1).contains("设计周开放日"))
    }

    @Test
    fun signUpChecksItsFieldsInOrderAndShowsTheServerMessages() {
        ServiceUi.logIn()
        val detail = detail(604)
        applyButton(detail).performClick()
        val form = opened(detail, ActivitiesApplyActivity::class.java)
        // Each following call fills one more field, so the toasts pin the check order: name, then
        // phone, then company.
        submit(form, "", "", "")
        assertEquals("请输入姓名", TestSupport.lastToast())
        submit(form, "李四", "", "")
        assertEquals("请输入手机号", TestSupport.lastToast())
        submit(form, "李四", "1390000", "")
        assertEquals("请输入企业或团队名称", TestSupport.lastToast())
        // The seven-digit phone passes the local checks and is refused only by the server, so its
        // toast arrives later and has to be waited for.
        submit(form, "李四", "1390000", "某某公司")
        TestSupport.waitFor("server check") { TestSupport.lastToast() == "手机号格式不正确" }
        submit(form, "李四", "13900002222", "某某公司")
        TestSupport.waitFor("signed up") { dialogTexts().contains("报名成功") }
        // A second identical sign-up is refused by the server with an already-signed-up message.
        submit(form, "李四", "13900002222", "某某公司")
        TestSupport.waitFor("second sign-up refused") { TestSupport.lastToast() == "您已报名该活动" }
    }

    @Test
    fun endedActivityOffersNoSignUp() {
        // On an ended activity the button text changes to the sign-up-closed label and the button
        // is disabled.
        val apply = applyButton(detail(603))
        assertEquals("报名结束", apply.text.toString())
        assertFalse(apply.isEnabled)
    }
}
