/*
 * Checks against the test backend that questions a logged-in user asks appear on the my-questions
 * screen. The test registers and logs in over raw HTTP, stores the returned token in F through
 * F.login, posts questions to the service-create endpoint with that token, then builds
 * MyQuestionActivity and reads the list of whichever tab fragment is visible. questions() waits
 * for an exact adapter count before reading rows, and post() is the raw form client that both
 * setup steps share. tearDown logs out after each test so the stored user does not carry into
 * later tests.
 */
package com.dallarel.designtown.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.MyQuestionActivity
import com.dallarel.designtown.model.User
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class MyQuestionsTest {

    @After
    fun tearDown() = F.logout(RuntimeEnvironment.getApplication())

    @Test
    fun theUsersQuestionsShowUnderTheirTabs() {
        // useBackend returns the base URL that the raw requests below are sent to.
        val url = TestSupport.useBackend()
        TestSupport.registerByMobile("13925000001", "secret1")
        // The login reply is parsed as JSON and the token is read from data.token, so a reply
        // without that path throws here, before any screen is built. The empty token argument
        // means the login request carries no Authorization header.
        val token = JsonParser.parseString(post("$url/api/pc/account/login", "", "username=13925000001&password=secret1"))
            .asJsonObject.getAsJsonObject("data").get("token").asString
        // Only the token is set on the User passed to F.login.
        F.login(RuntimeEnvironment.getApplication(), User().apply { this.token = token })
        // the fields AskQuestionActivity sends
        fun ask(question: String) {
            // Values are zipped with field names by position, so both lists must stay the same
            // length and order. zip stops at the shorter list, so a missing name would drop a
            // field. For example, "Studio" encodes unchanged as business_name=Studio, and the
            // empty email becomes a bare "email=".
            val form = listOf(question, "Studio", "Li Lei", "13925000001", "").zip(listOf("question", "business_name", "username", "phone", "email"))
                .joinToString("&") { it.second + "=" + URLEncoder.encode(it.first, "UTF-8") }
            // Success is judged by the raw reply text containing a code of 1; the reply is not
            // parsed.
            assertEquals(true, post("$url/api/wechat/service/create", token, form).contains("\"code\":1"))
        }
        // The questions are asked in this order, so the second one is the newest and is expected
        // first below.
        listOf("如何申请补贴？", "税收优惠有哪些？").forEach(::ask)

        val screen = Robolectric.buildActivity(MyQuestionActivity::class.java).setup().get()
        val asked = listOf("税收优惠有哪些？", "如何申请补贴？") // the latest first
        // A count of 2 makes questions() wait until both rows have loaded before reading them.
        assertEquals(asked, questions(screen, 2))
        // After clicking my_questions_cb_to, the same two rows are expected; after
        // my_questions_cb_already, none are expected.
        screen.findViewById<View>(R.id.my_questions_cb_to).performClick()
        assertEquals(asked, questions(screen, 2))
        screen.findViewById<View>(R.id.my_questions_cb_already).performClick()
        assertEquals(emptyList<String>(), questions(screen, 0))

        // six questions come in two pages
        (3..6).forEach { ask("问题$it？") }
        // A new activity is built so the list loads again from the server, which now holds six
        // questions.
        val again = Robolectric.buildActivity(MyQuestionActivity::class.java).setup().get()
        // This call is used only for its wait: the first page holds five rows, and the sixth is
        // left for the next page.
        questions(again, 5)
        val list = again.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.my_questions_rv_questions)
        // After loadMoreAfterAFailure with the getQuestionList request name, the adapter is
        // expected to reach 6, adding the one question from the second page.
        TestSupport.loadMoreAfterAFailure(list, "getQuestionList")
        TestSupport.waitFor("the second page") { list.adapter!!.itemCount == 6 }
    }

    /** Questions the shown tab lists, once it has loaded this many. */
    private fun questions(screen: MyQuestionActivity, count: Int): List<String> {
        // Idling first lets the tab's fragment attach and start its request before the list is
        // looked up.
        TestSupport.idleFor(300)
        // This is a lambda rather than a value, so every poll and every read finds the visible
        // fragment's list again instead of keeping one found before loading finished.
        val list = { screen.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.my_questions_rv_questions) }
        // Each poll idles the main looper for 50 ms so posted replies get delivered. The wait ends
        // only when the adapter holds exactly count items.
        TestSupport.waitFor("$count questions") { TestSupport.idleFor(50); list().adapter!!.itemCount == count }
        // This reads attached child views, not adapter items, so only rows that are laid out are
        // returned. With a count of 0, the result is an empty list.
        return (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.item_question_tv_question).text.toString() }
    }

    /**
     * Blocking form POST used to set up data outside the app. An empty token sends no
     * Authorization header; otherwise the token goes in a Basic header.
     */
    private fun post(url: String, token: String, form: String): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Basic $token")
        c.outputStream.use { it.write(form.toByteArray()) }
        // HttpURLConnection throws on reading inputStream for an error status, so a failed request
        // fails the test here.
        return c.inputStream.bufferedReader().readText()
    }
}
