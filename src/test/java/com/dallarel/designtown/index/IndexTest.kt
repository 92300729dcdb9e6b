/*
 * Checks the index tab of the main screen against the backend: banner, news ticker, latest lists,
 * tiles, reply handling and pull to refresh. setUp opens MainActivity and waits until four declare
 * rows and the ticker are filled, so every test starts from loaded content. Clicks are followed
 * with follow, which takes the intent main started and builds that activity so its views can be
 * read. TestSupport.answering is given a reply for a named request while its block runs, and
 * TestSupport.answered counts replies so a test can wait for one.
 */
package com.dallarel.designtown.index

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallarel.common.view.convenientbanner.ConvenientBanner
import com.dallarel.common.view.cptr.PtrFrameLayout
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ConsultServiceActivity
import com.dallarel.designtown.activity.DeclareArticleDetailActivity
import com.dallarel.designtown.activity.DeclareCenterActivity
import com.dallarel.designtown.activity.HighTechListActivity
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.PolicyGraphicActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailSecActivity
import com.dallarel.designtown.activity.PolicyListActivity
import com.dallarel.designtown.activity.WebActivity
import com.dallarel.designtown.view.MarqueeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 10: the index tab's banner, news ticker, latest lists, tiles and pull to refresh. */
@RunWith(RobolectricTestRunner::class)
class IndexTest {

    /**
     * Built again for each test by setUp.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestSupport.useBackend()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idleFor(300) // the first load starts 150 ms after the tab opens
        // Four declare rows and at least one ticker page mark the first load as done.
        TestSupport.waitFor("index content") { rows(R.id.index_rv_declare).childCount == 4 && marquee().childCount > 0 }
    }

    private fun rows(id: Int) = main.findViewById<RecyclerView>(id)
    private fun marquee() = main.findViewById<MarqueeView>(R.id.index_marquee_view)
    /**
     * The banner's first child is taken as its ViewPager; the cast fails if that child is anything
     * else.
     */
    private fun pager() = main.findViewById<ConvenientBanner<*>>(R.id.index_convenient_banner).getChildAt(0) as ViewPager

    /**
     * Waits until main has started cls and builds it from that intent; main itself stays open for
     * further clicks.
     */
    private fun <T : Activity> follow(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestSupport.waitForStarted(main, cls)).setup().get()

    private fun texts(activity: Activity) = TestSupport.screenTexts(activity)

    @Test
    fun indexShowsItsContentAndEachPartOpensItsScreen() {
        // banner -> web page with its title and url
        assertEquals(3, pager().adapter!!.count)
        // The first banner page opens a web screen with the banner's title and its URL.
        pager().getChildAt(0).performClick()
        val web = follow(WebActivity::class.java)
        assertEquals("园区政策服务平台上线", web.findViewById<TextView>(R.id.web_tv_title).text.toString())
        // The URL is F.domain joined with the upload path, so it follows whichever backend
        // useBackend chose.
        assertEquals(F.domain + "/upload/seed-page1.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        // news ticker -> park news detail
        assertEquals(listOf("园区新增三家设计企业入驻", "园区公共服务中心正式启用"), TestSupport.texts(marquee().getChildAt(0)))
        ((marquee().getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // Child 1 of the ticker's first page, clicked above, is its second news item, and it opens
        // this detail.
        val news = follow(PolicyGraphicArticleDetailSecActivity::class.java)
        assertEquals("园区新闻", news.findViewById<TextView>(R.id.policy_article_detail_tv_title).text.toString())
        assertEquals(F.domain + "/page_detail/702/11", shadowOf(news.findViewById<WebView>(R.id.policy_article_detail_webview)).lastLoadedUrl)

        // latest lists: 3 graphics, 4 policies, 4 declares, each row to its detail
        assertEquals(3, rows(R.id.index_rv_graphic).childCount)
        // Titles from both the graphic list and the policy list must appear among the screen's
        // texts.
        assertTrue(texts(main).containsAll(listOf("市设计产业发展扶持政策", "2019年度国家高新技术企业认定申报通知")))
        rows(R.id.index_rv_graphic).getChildAt(0).performClick()
        val graphic = follow(PolicyGraphicArticleDetailActivity::class.java)
        // The graphic detail fills in asynchronously, so its title is polled.
        TestSupport.waitFor("graphic detail") { texts(graphic).contains("一图读懂高新技术企业认定") }
        rows(R.id.index_rv_policy).getChildAt(0).performClick()
        val policy = follow(PolicyGraphicArticleDetailSecActivity::class.java)
        assertEquals(F.domain + "/page_detail/405/9", shadowOf(policy.findViewById<WebView>(R.id.policy_article_detail_webview)).lastLoadedUrl)
        // Row 1 is the second declare row.
        rows(R.id.index_rv_declare).getChildAt(1).performClick()
        val declare = follow(DeclareArticleDetailActivity::class.java)
        TestSupport.waitFor("declare detail") { texts(declare).contains("省级工业设计中心申报通知") }

        // tiles and "more" links
        val targets = mapOf(
            R.id.index_tv_policy_list to PolicyListActivity::class.java,
            R.id.index_tv_policy_graphic to PolicyGraphicActivity::class.java,
            R.id.index_tv_service_list to ConsultServiceActivity::class.java,
            R.id.index_tv_high_tech to HighTechListActivity::class.java,
            R.id.index_ll_latest_policy_graphic to PolicyGraphicActivity::class.java,
            R.id.index_ll_latest_policy to PolicyGraphicActivity::class.java,
            R.id.index_ll_latest_declare to DeclareCenterActivity::class.java)
        // Each tile or link must start its mapped activity, and several keys share a target. The
        // started activities are not built, so main stays in front for the next click.
        for ((id, cls) in targets) {
            main.findViewById<View>(id).performClick()
            TestSupport.waitForStarted(main, cls)
        }
    }

    @Test
    fun aPolicyGraphicReplyWithNoCategoryKeepsTheLatestGraphics() {
        // Reply count before the refresh, used to tell when this reload has been answered.
        val before = TestSupport.answered
        // Clears earlier toasts so the count at the end covers only this refresh.
        ShadowToast.reset()
        // Within the block, the category request is answered with an empty list.
        TestSupport.answering("getZctjChildCategory", """{"code":1,"msg":"","data":{"list":[]}}""") {
            // Starts the reload without a touch gesture.
            main.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout).autoRefresh()
            TestSupport.waitFor("the reply") { TestSupport.answered > before }
            Thread.sleep(100) // its answer reaches the main looper
            TestSupport.idleFor(100)
        }
        // An empty category reply must leave the three latest graphics in place.
        assertEquals(3, rows(R.id.index_rv_graphic).childCount)
        assertEquals(0, ShadowToast.shownToastCount()) // nothing failed
    }

    @Test
    fun bannerTurnsEveryFiveSeconds() {
        // Starts on the first page; idling 5,100 ms passes one five-second turn with a margin, so
        // the banner must be on page 1.
        assertEquals(0, pager().currentItem)
        TestSupport.idleFor(5100)
        assertEquals(1, pager().currentItem)
    }

    @Test
    fun pullingDownReloadsTheIndex() {
        val ptr = main.findViewById<View>(R.id.ptr_frame_layout)
        val oldPage = marquee().getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // A drag at x 100 from y 100 down to 450 in steps, 350 pixels in all; every event shares
        // one timestamp.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 450f, MotionEvent.ACTION_UP to 450f)) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // The header must show its refreshing text once the pull is released.
        assertTrue(texts(main).contains("正在刷新..."))
        // Compares identity: the reload must replace the ticker's first page with a new view.
        TestSupport.waitFor("news loaded again") { marquee().getChildAt(0) !== oldPage }
        // Finally, the header must show its refresh-complete text.
        TestSupport.waitFor("refresh complete") { texts(main).contains("刷新完成") }
    }
}
