/*
 * Opens screens that no tab reaches, each built directly with Robolectric: the park news detail
 * with an article id extra, the search screen, the agreement page and the demo screen. The tests
 * use the backend from TestSupport.useBackend. One test instead points F.domain at an address with
 * no server to check the error toast.
 */
package com.dallarel.designtown.index

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.AgreementActivity
import com.dallarel.designtown.activity.DemoActivity
import com.dallarel.designtown.activity.IndexSearchActivity
import com.dallarel.designtown.activity.YqNewsDetailActivity
import com.dallarel.designtown.constants.Key
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 11: the screens that only an intent opens. */
@RunWith(RobolectricTestRunner::class)
class IntentScreensTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    /**
     * The id goes in as a Long under Key.ARTICLE_ID.
     */
    private fun newsDetail(id: Long): YqNewsDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), YqNewsDetailActivity::class.java)
        return Robolectric.buildActivity(YqNewsDetailActivity::class.java, intent.putExtra(Key.ARTICLE_ID, id)).setup().get()
    }

    @Test
    fun newsDetailShowsTheNewsItem() {
        val detail = newsDetail(702)
        val title = detail.findViewById<TextView>(R.id.yq_news_detail_tv_title)
        // The title fills in after the reply arrives, so it is polled.
        TestSupport.waitFor("news title") { title.text.toString() == "园区公共服务中心正式启用" }
        // The body is loaded as HTML data with a base URL rather than by URL, so its text is
        // checked in the loaded data.
        val page = shadowOf(detail.findViewById<WebView>(R.id.yq_news_detail_webview)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("公共服务中心提供一站式政策咨询"))
    }

    @Test
    fun newsDetailWithoutServerShowsRequestError() {
        // Port 1 on the loopback address has no server, so the detail request fails.
        F.domain = "http://127.0.0.1:1"
        newsDetail(701)
        // The failure must show the app's request_error string as a toast.
        TestSupport.waitFor("error toast") { TestSupport.lastToast() == RuntimeEnvironment.getApplication().getString(R.string.request_error) }
    }

    @Test
    fun searchAsksForAKeyword() {
        val search = Robolectric.buildActivity(IndexSearchActivity::class.java).setup().get()
        search.findViewById<TextView>(R.id.index_search_btn_search).performClick()
        // An empty keyword is refused with a toast.
        assertEquals("请输入关键字", TestSupport.lastToast())
        search.findViewById<EditText>(R.id.index_search_et_keyword).setText("高新")
        search.findViewById<TextView>(R.id.index_search_btn_search).performClick()
        // With a keyword typed, no second toast appears, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun agreementLoadsItsPageAndDemoOpens() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val web = agreement.findViewById<WebView>(R.id.agreement_web_view)
        // The agreement page is loaded from F.domain plus the agreement path.
        assertEquals(F.domain + "/user_agreement", shadowOf(web).lastLoadedUrl)
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // The demo screen only has to open without finishing.
        assertFalse(demo.isFinishing)
    }
}
