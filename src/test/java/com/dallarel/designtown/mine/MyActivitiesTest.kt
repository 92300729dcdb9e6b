/*
 * Tests the "my activities" screen against the test backend. The account is logged in by direct
 * HTTP calls, and its session is stored in F as the app would store it. The first test signs up
 * for two activities and checks the rows under each tab, that a row opens its detail, and that a
 * reply with null data empties the list. The second test points F.domain at a port where nothing
 * listens and expects the request-error toast. list finds the recycler view in whichever tab
 * fragment is visible, and titles waits until that list holds the expected number of rows.
 */
package com.dallarel.designtown.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ActivitiesDetailActivity
import com.dallarel.designtown.activity.MyActivitiesActivity
import com.dallarel.designtown.model.User
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class MyActivitiesTest {
    /**
     * The backend URL returned by useBackend. post sends to it, so it keeps working after a test
     * changes F.domain.
     */
    private var mUrl = ""

    @Before
    fun setUp() {
        mUrl = TestSupport.useBackend()
    }

    /**
     * Logs out after each test so a stored session does not carry into the next one.
     */
    @After
    fun tearDown() = F.logout(RuntimeEnvironment.getApplication())

    @Test
    fun signUpsShowUnderTheirTabsAndARowOpensItsDetail() {
        val token = logIn("13924000001")
        // the fields ActivitiesApplyActivity sends, for two activities now open for sign-up
        for (id in listOf(601, 602)) {
            val answer = post("wechat/activity/signUp", token,
                "username" to "Li Lei", "mobile" to "13924000001", "company_name" to "Studio", "activity_id" to "$id")
            // The whole answer is the failure message, so a refused sign-up shows the server's
            // reply.
            assertEquals(answer.toString(), 1, answer.get("code").asInt)
        }

        val signed = listOf("高企申报辅导培训", "设计周开放日") // the latest first
        val screen = Robolectric.buildActivity(MyActivitiesActivity::class.java).setup().get()
        assertEquals(signed, titles(screen, 2))
        // Both sign-ups show the same confirmed status text.
        assertEquals(2, TestSupport.screenTexts(screen).count { it == "已确认" })

        // The first tab lists the same two rows, and the next tab lists none, so both sign-ups are
        // filtered into the first of these two tabs.
        screen.findViewById<View>(R.id.my_activities_cb_to).performClick()
        assertEquals(signed, titles(screen, 2))
        screen.findViewById<View>(R.id.my_activities_cb_already).performClick()
        assertEquals(emptyList<String>(), titles(screen, 0))

        screen.findViewById<View>(R.id.my_activities_cb_all).performClick()
        assertEquals(signed, titles(screen, 2))
        // The first row is the latest sign-up, so the detail must show that title.
        list(screen).getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(ActivitiesDetailActivity::class.java,
            TestSupport.waitForStarted(screen, ActivitiesDetailActivity::class.java)).setup().get()
        val title = detail.findViewById<TextView>(R.id.activities_detail_tv_title)
        TestSupport.waitFor("detail") { title.text.toString() == "高企申报辅导培训" }

        // a reply without data empties the rows shown
        TestSupport.answering("getActivityList", """{"code":1,"msg":"","data":null}""") {
            screen.supportFragmentManager.fragments.first { it.isVisible }.requireView()
                .findViewById<PtrFrameLayout>(R.id.ptr_frame_layout).autoRefresh()
            TestSupport.waitFor("no rows") { list(screen).childCount == 0 }
        }
    }

    @Test
    fun anUnreachableServerShowsTheRequestError() {
        logIn("13924000002")
        // Port 0 gets a free port, and use closes the socket at once, so nothing listens there and
        // every request fails to connect.
        F.domain = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }
        val screen = Robolectric.buildActivity(MyActivitiesActivity::class.java).setup().get()
        TestSupport.idleFor(300)
        TestSupport.waitFor("the error toast") { TestSupport.lastToast() == screen.getString(R.string.request_error) }
        // After the failure, the adapter holds no rows.
        assertEquals(0, list(screen).adapter!!.itemCount)
    }

    /**
     * Each tab is a fragment, and only the visible one holds the list being looked at.
     */
    private fun list(screen: MyActivitiesActivity): RecyclerView =
        screen.supportFragmentManager.fragments.first { it.isVisible }.requireView()
            .findViewById(R.id.my_activities_rv_activities)

    /** Titles of the rows the shown tab lists, once it has loaded this many. */
    private fun titles(screen: MyActivitiesActivity, count: Int): List<String> {
        TestSupport.idleFor(300)
        // The test idles inside the wait so the load and the binding can run before the row count
        // is checked.
        TestSupport.waitFor("$count rows") { TestSupport.idleFor(50); list(screen).adapter!!.itemCount == count }
        val rv = list(screen)
        // Reads only the laid-out children, which the callers' counts of at most two rows are
        // expected to cover.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.item_my_activities_tv_title).text.toString() }
    }

    /** Logs a fresh account in on the backend and stores the session as the app does. */
    private fun logIn(mobile: String): String {
        // Registers the number, then logs in with the same password to get a token.
        TestSupport.registerByMobile(mobile, "secret1")
        val token = post("pc/account/login", "", "username" to mobile, "password" to "secret1")
            .getAsJsonObject("data").get("token").asString
        // Only the token is set on the User, which is enough for the screens' requests to carry
        // the session.
        F.login(RuntimeEnvironment.getApplication(), User().apply { this.token = token })
        return token
    }

    /**
     * Sends a URL-encoded form POST to mUrl. An empty token sends no Authorization header, and any
     * other token is sent with a "Basic " prefix; the reply is parsed as a JSON object.
     */
    private fun post(path: String, token: String, vararg form: Pair<String, String>): JsonObject {
        val c = URL("$mUrl/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Basic $token")
        c.outputStream.use { out -> out.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }
}
