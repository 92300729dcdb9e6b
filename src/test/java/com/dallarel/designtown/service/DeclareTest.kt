/*
 * Tests the declare center under Robolectric, against the backend set in setUp. The long test
 * pages the perennial list and opens an article whose body goes into a WebView. It then sorts and
 * filters the notice list through a picker, switches the business platform between its two lists
 * and expands a row. It ends with a canned reply that has no total, which forces a second page.
 * The other tests check that a non-JSON answer and an unreachable host each end in an error toast,
 * and that the standalone declare screen pages and opens details the same way the tab does.
 */
package com.dallarel.designtown.service

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.BusinessPlatformActivity
import com.dallarel.designtown.activity.DeclareArticleDetailActivity
import com.dallarel.designtown.activity.DeclareCenterActivity
import com.dallarel.designtown.activity.DeclareNoticeActivity
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.service.ServiceUi.clickRow
import com.dallarel.designtown.service.ServiceUi.opened
import com.dallarel.designtown.service.ServiceUi.pick
import com.dallarel.designtown.service.ServiceUi.scrollToEnd
import com.dallarel.designtown.service.ServiceUi.waitRows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 16: the declare sub-tab, notices with their dialogs, the article detail, the business platform. */
@RunWith(RobolectricTestRunner::class)
class DeclareTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun perennialListLoadsMoreThenNoticeDialogsDetailAndBusinessPlatform() {
        val main = ServiceUi.serviceTab(R.id.service_rb_declare_center)
        val list = main.findViewById<RecyclerView>(R.id.declare_center_rv_declare)
        waitRows(list, 5)
        // The list first shows five rows, and the sixth arrives only through the load-more step
        // driven for the perennialList request.
        TestSupport.loadMoreAfterAFailure(list, "perennialList")
        waitRows(list, 6)
        scrollToEnd(list)
        // After scrolling to the end, the last row shows the title followed by its two deadline
        // labels.
        assertTrue(ServiceUi.texts(list).endsWith("软件企业认定常年受理 长期预审截止 长期最终截止"))
        clickRow(list, 0)
        val detail = opened(main, DeclareArticleDetailActivity::class.java)
        TestSupport.waitFor("detail") { ServiceUi.screen(detail).contains("市人才安居补贴常年申报") }
        // The detail's header is the back button and the perennial section's name.
        assertTrue(ServiceUi.screen(detail).startsWith("返回 常年申报"))
        // The article body is checked through the WebView shadow's last loadDataWithBaseURL call,
        // because the HTML is not in any text view.
        val page = shadowOf(detail.findViewById<WebView>(R.id.declare_article_detail_webview)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("人才安居补贴常年受理"))

        main.findViewById<View>(R.id.declare_center_btn_declare_notice).performClick()
        val notice = opened(main, DeclareNoticeActivity::class.java)
        val notices = notice.findViewById<RecyclerView>(R.id.declare_notice_rv_declare)
        assertTrue(waitRows(notices, 3).startsWith("国家级"))
        notice.findViewById<View>(R.id.declare_notice_tv_sort).performClick()
        // Sorting by the time node puts the nearest deadline first, so the first row changes from
        // national level to city level.
        pick(R.id.select_declare_category_pv, "时间节点", R.id.select_declare_category_tv_select)
        TestSupport.waitFor("nearest deadline first") { ServiceUi.texts(notices).startsWith("市级") }
        notice.findViewById<View>(R.id.declare_notice_tv_level).performClick()
        // The provincial filter leaves exactly one notice.
        pick(R.id.select_declare_category_pv, "省级", R.id.select_declare_category_tv_select)
        assertTrue(waitRows(notices, 1).contains("省级工业设计中心申报通知"))
        clickRow(notices, 0)
        // The row passes its article id in Key.ARTICLE_ID; 0 is only the read-time default, so a
        // missing extra fails the check.
        assertEquals(502L, TestSupport.waitForStarted(notice, DeclareArticleDetailActivity::class.java).getLongExtra(Key.ARTICLE_ID, 0))

        main.findViewById<View>(R.id.declare_center_btn_declare_platform).performClick()
        val platform = opened(main, BusinessPlatformActivity::class.java)
        val business = platform.findViewById<RecyclerView>(R.id.business_platform_rv_business)
        assertEquals("省级工业设计中心认定 省科技型中小企业", waitRows(business, 2))
        // The park radio button switches the list to the park's business items.
        platform.findViewById<View>(R.id.business_platform_rb_park).performClick()
        TestSupport.waitFor("park business") { ServiceUi.texts(business).startsWith("园区房租补贴") }
        // a title opens its row
        business.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_business_ll_title).performClick()
        // Expanding has no state to wait on, so a short idle comes before the expanded text is
        // checked.
        TestSupport.idleFor(50)
        assertTrue(ServiceUi.texts(business).contains("前两年房租减半"))

        // the reply has no total: after a page with rows, the next page is asked for
        val rows = (1..10).joinToString(",") { """{"id":$it,"title":"第${it}项","desc":"","advice":"","support":""}""" }
        TestSupport.answering("getSwBusinessList", """{"code":1,"msg":"","data":[$rows]}""") {
            val pages = ServiceUi.open(BusinessPlatformActivity::class.java).findViewById<RecyclerView>(R.id.business_platform_rv_business)
            // A first page of ten rows is needed before scrolling can ask for more.
            TestSupport.waitFor("a page") { ServiceUi.rows(pages) >= 10 }
            scrollToEnd(pages)
            // The count rising above ten is the only sign that the next page was requested and
            // added.
            TestSupport.waitFor("the next page") { ServiceUi.rows(pages) > 10 }
        }
    }

    @Test
    fun anAnswerThatIsNotJsonEndsAsAFailedRequest() {
        // An HTML error page stands in for the reply, so both the tab and the standalone screen
        // must fail to parse it.
        TestSupport.answering("perennialList", "<html>502 Bad Gateway</html>") {
            ServiceUi.serviceTab(R.id.service_rb_declare_center)
            TestSupport.waitFor("the tab's error toast") { TestSupport.lastToast() == TestSupport.REQUEST_ERROR }
            // The toast is reset so that the second wait cannot be met by the tab's toast.
            ShadowToast.reset()
            ServiceUi.open(DeclareCenterActivity::class.java)
            TestSupport.waitFor("the screen's error toast") { TestSupport.lastToast() == TestSupport.REQUEST_ERROR }
        }
    }

    @Test
    fun declareCenterScreenPagesAndOpensTheDetailAsTheTabDoes() {
        val screen = ServiceUi.open(DeclareCenterActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.declare_center_rv_declare)
        waitRows(list, 5)
        TestSupport.loadMoreAfterAFailure(list, "perennialList")
        waitRows(list, 6)
        // Position 5 is the sixth row, from the second page, and it opens article 509.
        clickRow(list, 5)
        assertEquals(509L, TestSupport.waitForStarted(screen, DeclareArticleDetailActivity::class.java).getLongExtra(Key.ARTICLE_ID, 0))
    }

    @Test
    fun aFailedRequestShowsTheNetworkError() {
        com.dallarel.designtown.F.domain = "http://127.0.0.1:9" // nothing listens there
        ServiceUi.open(DeclareNoticeActivity::class.java)
        // An unreachable host gives the network-failure message, not the REQUEST_ERROR that an
        // unparseable answer gives.
        TestSupport.waitFor("error toast") { TestSupport.lastToast() == "请求失败，请检查网络" }
    }
}
