/*
 * Tests the consult screen and its question flows under Robolectric, against the backend set in
 * setUp. The long test starts on the consult sub-tab's hint and service list. It goes through the
 * call menu's copy and dial actions and a keyword search, then the full question list with
 * category tabs, paging and a search. It ends with a guest asking a question after logging in and
 * finding it under My questions. The helpers fill the ask form by position, search from the
 * consult box and check the result count, and run the call menu with the call permission granted.
 * The other tests cover the standalone consult screen, a search made before the categories have
 * loaded, and the ask form's validation order.
 */
package com.dallarel.designtown.service

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.AskQuestionActivity
import com.dallarel.designtown.activity.ConsultServiceActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MyQuestionActivity
import com.dallarel.designtown.activity.QuestionListActivity
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.fragment.QuestionListFragment
import com.dallarel.designtown.service.ServiceUi.dialogTexts
import com.dallarel.designtown.service.ServiceUi.opened
import com.dallarel.designtown.service.ServiceUi.tapDialog
import com.dallarel.designtown.service.ServiceUi.waitRows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 19: the consult sub-tab (hint, call menu), the question list tabs, asking a question, My questions. */
@RunWith(RobolectricTestRunner::class)
class ConsultTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    /** The list of the question-list tab for this category. */
    private fun tabList(screen: QuestionListActivity, categoryId: Long): RecyclerView =
        screen.supportFragmentManager.fragments.filterIsInstance<QuestionListFragment>()
            .first { it.requireArguments().getLong(Key.CATEGORY_ID) == categoryId }
            .requireView().findViewById(R.id.question_list_rv_question)

    private fun ask(form: AskQuestionActivity, vararg values: String) {
        // Field ids follow the order in which values are passed: question, company, contact,
        // mobile, email.
        val ids = intArrayOf(R.id.ask_question_et_question, R.id.ask_question_et_company_name,
            R.id.ask_question_et_contact, R.id.ask_question_et_mobile, R.id.ask_question_et_email)
        // Only as many fields are set as values are given, so fields that are left out keep the
        // text of earlier calls; more than five values would overrun the id array.
        values.forEachIndexed { i, v -> form.findViewById<EditText>(ids[i]).setText(v) }
        form.findViewById<View>(R.id.ask_question_btn_submit).performClick()
    }

    /** Types a keyword in the consult search box, searches and waits for the list it opens to count the matches. */
    private fun search(from: android.app.Activity, keyword: String, count: Int) {
        from.findViewById<EditText>(R.id.consult_service_et_search).setText(keyword)
        from.findViewById<View>(R.id.consult_service_btn_search).performClick()
        val list = opened(from, QuestionListActivity::class.java)
        // The opened list must carry the keyword over into its own search box.
        assertEquals(keyword, list.findViewById<EditText>(R.id.question_list_et_search).text.toString())
        val shown = list.findViewById<TextView>(R.id.question_list_tv_result_cnt_show)
        // The count line quotes the keyword; for example, count 1 and the VAT keyword give "found
        // 1 question related to" followed by the keyword in quotes.
        TestSupport.waitFor("search $keyword") { shown.text.toString() == "共找到${count}条与\"$keyword\"相关的提问" }
    }

    /** Opens the call menu, taps call with the permission granted and confirms. */
    private fun call(screen: android.app.Activity, button: Int): String {
        // The permission is granted before the tap, so the flow reaches the call menu and confirm
        // dialog that this helper goes on to tap.
        shadowOf(screen).grantPermissions(Manifest.permission.CALL_PHONE)
        screen.findViewById<View>(button).performClick()
        tapDialog(R.id.service_call_menu_btn_call)
        // The confirm text is read before its right button closes the dialog.
        val message = dialogTexts()
        tapDialog(R.id.common_alert_btn_right)
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // Joins the prompt text up to its first space with the dialed tel: URI, so callers check
        // the displayed and dialed numbers in one string.
        return message.substringBefore(" ") + call.dataString
    }

    @Test
    fun servicesHintCallMenuCategoryTabsAndAGuestsQuestionAfterLogin() {
        val main = ServiceUi.serviceTab(R.id.service_rb_consult_service)
        // The consult sub-tab first shows a hint dialog, which is dismissed before the list is
        // checked.
        assertTrue(dialogTexts().startsWith("温馨提示"))
        tapDialog(R.id.consult_service_hint_btn_i_know)
        val services = main.findViewById<RecyclerView>(R.id.consult_service_rv_question)
        assertTrue(waitRows(services, 6).startsWith("高新技术企业认定需要哪些条件？"))
        main.findViewById<View>(R.id.consult_service_btn_call).performClick()
        tapDialog(R.id.service_call_menu_btn_copy)
        assertEquals("复制成功", TestSupport.lastToast())
        // The clipboard holds the digits only, while the call prompt shows the number with dashes.
        assertEquals("10000000000", (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        // The sub-tab dials a different number from the standalone consult screen in the later
        // test.
        assertEquals("拨打100-0000-0000？tel:10000000000", call(main, R.id.consult_service_btn_call))
        search(main, "增值税", 1)

        main.findViewById<View>(R.id.consult_service_btn_more).performClick()
        val list = opened(main, QuestionListActivity::class.java)
        val count = list.findViewById<TextView>(R.id.question_list_tv_result_cnt_show)
        // With no keyword, the count line leaves out the quoted keyword.
        TestSupport.waitFor("all questions") { count.text.toString() == "共找到6条相关的提问" }
        val all = tabList(list, 0)
        waitRows(all, 5)
        // The list first shows five rows, and the sixth arrives only through the load-more step
        // that the helper drives for the service/search request.
        TestSupport.loadMoreAfterAFailure(all, "service/search")
        waitRows(all, 6)
        val indicator = list.findViewById<View>(R.id.question_list_indicator)
        // The indicator's tabs come from the category list, with the all tab first.
        assertEquals("全部 政策咨询 财税咨询 知识产权", ServiceUi.texts(indicator))
        ServiceUi.clickText(indicator, "财税咨询")
        // Choosing the tax tab reloads the count for that category, which is 2 here.
        TestSupport.waitFor("tax questions") { count.text.toString() == "共找到2条相关的提问" }
        assertTrue(waitRows(tabList(list, 2), 2).startsWith("研发费用加计扣除比例是多少？"))
        list.findViewById<EditText>(R.id.question_list_et_search).setText("增值税")
        list.findViewById<View>(R.id.question_list_btn_search).performClick()
        TestSupport.waitFor("search") { count.text.toString() == "共找到1条与\"增值税\"相关的提问" }

        list.findViewById<View>(R.id.question_list_btn_ask).performClick()
        // As on the activities detail, a guest's ask tap gets the login prompt first.
        assertTrue(dialogTexts().startsWith("您还未登录，是否立即登录？"))
        tapDialog(R.id.common_alert_btn_right)
        ServiceUi.logIn(TestSupport.waitForStarted(list, LoginActivity::class.java))
        list.findViewById<View>(R.id.question_list_btn_ask).performClick()
        val form = opened(list, AskQuestionActivity::class.java)
        // Four values leave the email field empty, and the submission still succeeds.
        ask(form, "孵化器入驻有哪些条件？", "某某设计工作室", "王五", "13900003333")
        TestSupport.waitFor("question sent") { dialogTexts().contains("问题提交成功") }
        tapDialog(R.id.common_hint_btn_ok)
        assertTrue(form.isFinishing)

        val mine = ServiceUi.open(MyQuestionActivity::class.java)
        // The new question is expected as the first row of My questions.
        assertTrue(waitRows(mine.findViewById(R.id.my_questions_rv_questions), 1).startsWith("孵化器入驻有哪些条件？"))
    }

    @Test
    fun consultScreenListsServicesAndCallsItsNumber() {
        val screen = ServiceUi.open(ConsultServiceActivity::class.java)
        waitRows(screen.findViewById(R.id.consult_service_rv_question), 6)
        // The standalone screen dials its own number, which differs from the sub-tab's number
        // above.
        assertEquals("拨打123-4567-8900？tel:12345678900", call(screen, R.id.consult_service_btn_call))
        search(screen, "专利", 1)
    }

    @Test
    fun searchingBeforeTheCategoriesArriveSearchesNothing() {
        // With the category request answered by this canned reply, the screen ends with the
        // generic request-error toast.
        TestSupport.answering("service/categoryList", null) {
            val list = ServiceUi.open(QuestionListActivity::class.java)
            TestSupport.waitFor("the error toast") { TestSupport.lastToast() == TestSupport.REQUEST_ERROR }
            list.findViewById<EditText>(R.id.question_list_et_search).setText("增值税")
            list.findViewById<View>(R.id.question_list_btn_search).performClick()
            // Nothing can be awaited for a result that should not come, so a short idle gives any
            // search time to run before the count line is checked for being empty.
            TestSupport.idleFor(50)
            assertEquals("", list.findViewById<TextView>(R.id.question_list_tv_result_cnt_show).text.toString())
        }
    }

    @Test
    fun askChecksItsFieldsInOrderAndShowsTheServerMessage() {
        ServiceUi.logIn()
        val form = ServiceUi.open(AskQuestionActivity::class.java)
        // As in the activities test, each call fills one more field, so the toasts give the order:
        // question, company, contact, phone.
        ask(form, "")
        assertEquals("请输入您的问题", TestSupport.lastToast())
        ask(form, "问题", "")
        assertEquals("请填写企业或团队名称", TestSupport.lastToast())
        ask(form, "问题", "公司", "")
        assertEquals("请输入联系人姓名", TestSupport.lastToast())
        ask(form, "问题", "公司", "赵六", "")
        assertEquals("请输入联系电话", TestSupport.lastToast())
        ask(form, "问题", "公司", "赵六", "13900004444", "not-an-address")
        // A malformed email passes the local checks, so its message comes from the server and has
        // to be waited for.
        TestSupport.waitFor("server check") { TestSupport.lastToast() == "邮箱格式不正确" }
    }
}
