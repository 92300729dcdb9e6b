/*
 * Drives the policy tab's four sub-tabs and the stand-alone screens behind them against the test
 * backend, checking paging, searches, filters and the detail screens that rows open. policyTab
 * builds the main screen, picks the policy tab and a sub-tab, and returns the main activity with
 * the visible child fragment's view. The list helpers take a root view and a list id, so they
 * serve fragment views and activity decor views alike. Screens opened by a click are built by open
 * from the intent the tapping activity started. Dialog pickers are reached through ShadowDialog,
 * and turn moves their wheels the way a swipe would.
 */
package com.dallarel.designtown.policy

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.TestSupport.texts
import com.dallarel.designtown.TestSupport.waitFor
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.PolicyGraphicAdvancedSearchActivity
import com.dallarel.designtown.activity.PolicyGraphicArticleDetailActivity
import com.dallarel.designtown.activity.PolicyListArticleDetailActivity
import com.dallarel.designtown.activity.PolicyGraphicActivity
import com.dallarel.designtown.activity.PolicyListActivity
import com.dallarel.designtown.activity.PolicySearchAdvancedSearchActivity
import com.dallarel.designtown.activity.ServiceListActivity
import com.dallarel.designtown.fragment.PolicyFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 12-15: the policy tab's sub-tabs, their searches and the detail screens they open. */
@RunWith(RobolectricTestRunner::class)
class PolicyTabTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    /** Opens the policy tab of the main screen and picks the sub-tab; returns that tab's view. */
    private fun policyTab(subTab: Int): Pair<FragmentActivity, View> {
        // Each call builds a fresh main screen, so every test starts with default tabs and
        // unloaded lists.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.main_tab_policy).performClick()
        // Idling after each click lets the fragment transaction commit, so the fragments below can
        // be found.
        TestSupport.idleFor(100)
        // The policy fragment is found by its type, so other fragments of the main screen are not
        // matched.
        val policy = main.supportFragmentManager.fragments.first { it is PolicyFragment }
        policy.requireView().findViewById<RadioButton>(subTab).performClick()
        TestSupport.idleFor(100)
        // The first visible child fragment is taken as the chosen sub-tab.
        val shown: Fragment = policy.childFragmentManager.fragments.first { it.isVisible }
        return main to shown.requireView()
    }

    private fun rv(root: View, id: Int) = root.findViewById<RecyclerView>(id)

    /**
     * The !! fails the test at once if the list has no adapter yet.
     */
    private fun count(root: View, id: Int) = rv(root, id).adapter!!.itemCount

    /** Scrolls the list to its end until it holds n rows (each end reached asks for the next page). */
    private fun scrollUntil(root: View, id: Int, n: Int) = waitFor("$n rows") {
        // Each poll scrolls 5000 px down to bring the list's end into view, which asks for the
        // next page. The wait ends only when exactly n rows are held.
        rv(root, id).scrollBy(0, 5000)
        count(root, id) == n
    }

    private fun clickRow(root: View, id: Int, position: Int) {
        // Scrolling and then idling lays out the row at that position.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and !!
        // turns that into a failure.
        rv(root, id).scrollToPosition(position)
        TestSupport.idleFor(100)
        rv(root, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The titles of every row, each scrolled into view to be read. */
    private fun titles(root: View, id: Int) = (0 until count(root, id)).flatMap {
        // Each row is scrolled to and read in turn, because only laid-out rows have views. texts
        // returns every text in the row, so a row with several texts adds several entries.
        rv(root, id).scrollToPosition(it)
        TestSupport.idleFor(50)
        texts(rv(root, id).findViewHolderForAdapterPosition(it)!!.itemView)
    }

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

    /**
     * Waits until from has started an activity of cls, builds it from that same intent so its
     * extras arrive, and idles 200 ms for its first load.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestSupport.waitForStarted(from, cls)).setup().get().also { TestSupport.idleFor(200) }

    /** Turns a wheel to a value, as a user's swipe does (the change listener hears it). */
    private fun turn(picker: NumberPicker, value: Int) {
        // setValueInternal is private in NumberPicker, so it is reached by reflection. Passing
        // true tells the picker to notify its value-change listener, which the public setValue
        // does not do.
        val set = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        set.isAccessible = true
        set.invoke(picker, value, true)
    }

    /** Picks a date in the open date picker and confirms. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        // Only the latest dialog is used, so the date picker must be the most recent dialog
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        // Year, month and day are turned in that order. For example, 2019, 4, 22 is later expected
        // on screen as 2019-04-22.
        turn(dialog.findViewById(R.id.custom_date_picker_pv_year), year)
        turn(dialog.findViewById(R.id.custom_date_picker_pv_month), month)
        turn(dialog.findViewById(R.id.custom_date_picker_pv_day), day)
        dialog.findViewById<View>(R.id.custom_date_picker_tv_select).performClick()
    }

    private fun detailTexts(detail: Activity): List<String> {
        // Waits until the title has text, because the detail fills in only after its request is
        // answered.
        waitFor("detail") { detail.findViewById<TextView>(R.id.policy_article_detail_tv_article_title).text.isNotEmpty() }
        // the read count (it grows with each view) is left out
        return TestSupport.screenTexts(detail).filter { !it.endsWith("次阅读") }
    }

    @Test
    fun graphicsLoadMoreSearchAdvancedSearchAndOpenTheArticle() {
        val (main, tab) = policyTab(R.id.policy_rb_policy_graphic)
        val list = R.id.policy_graphic_rv_policy
        // The first page holds 3 rows and the second page adds one, so the count goes from 3 to 4.
        waitFor("first page") { count(tab, list) == 3 }
        // getZctjSearchArticleList is the request name passed in; the next wait expects the list
        // to grow to 4 afterwards.
        TestSupport.loadMoreAfterAFailure(rv(tab, list), "getZctjSearchArticleList")
        waitFor("second page") { count(tab, list) == 4 }

        type(tab, R.id.policy_graphic_et_search, "人才")
        click(tab, R.id.policy_graphic_btn_search)
        // The search replaces the list with its single match.
        waitFor("search") { count(tab, list) == 1 }
        assertEquals(listOf("图说市人才安居补贴"), titles(tab, list))
        clickRow(tab, list, 0)
        val detail = detailTexts(open(main, PolicyGraphicArticleDetailActivity::class.java))
        // drop(1) skips the screen's first text; the remaining texts are compared as section name,
        // title and date.
        assertEquals(listOf("政策图解", "图说市人才安居补贴", "2019-05-03"), detail.drop(1))

        click(tab, R.id.policy_graphic_btn_advanced_search)
        val adv = open(main, PolicyGraphicAdvancedSearchActivity::class.java)
        // An activity has no fragment view, so its decor view serves as the root for the same list
        // helpers. The advanced screen uses the same list id as the tab.
        val advRoot = adv.window.decorView
        waitFor("all graphics") { count(advRoot, list) == 3 }
        TestSupport.loadMoreAfterAFailure(rv(advRoot, list), "getZctjSearchArticleList")
        waitFor("second page") { count(advRoot, list) == 4 }
        // The title and date filters together narrow the four rows down to one.
        type(advRoot, R.id.policy_graphic_advanced_search_et_title, "图")
        click(advRoot, R.id.policy_graphic_advanced_search_tv_date)
        pickDate(2019, 4, 22)
        assertEquals("2019-04-22", adv.findViewById<TextView>(R.id.policy_graphic_advanced_search_tv_date).text)
        click(advRoot, R.id.policy_graphic_advanced_search_btn_search)
        waitFor("narrowed") { count(advRoot, list) == 1 }
        assertEquals(listOf("图解省研发费用加计扣除政策"), titles(advRoot, list))
    }

    @Test
    fun compilationShowsCategoriesLevelsAndOpensAPolicy() {
        val (main, tab) = policyTab(R.id.policy_rb_policy_list)
        // The parent of the category list holds the category row and the level lists, so texts
        // reads all of them in screen order.
        val header = tab.findViewById<View>(R.id.policy_list_rv_category).parent as View
        waitFor("categories") { texts(header).contains("人才政策") }
        // Expected in order: the three categories, then each shown level's name followed by its
        // policy, for the category shown first.
        assertEquals(listOf("人才政策", "科技政策", "产业政策", "国家级政策", "关于深化人才发展体制机制改革的意见",
            "市级政策", "市高层次人才安居补贴实施办法"), texts(header))

        // with neither national nor provincial policies, the first two slots are hidden
        clickRow(header, R.id.policy_list_rv_category, 2)
        TestSupport.idleFor(100)
        assertEquals(listOf("人才政策", "科技政策", "产业政策", "市级政策", "市设计产业发展扶持政策"), texts(header))

        // Row 1 is the second category.
        clickRow(header, R.id.policy_list_rv_category, 1)
        TestSupport.idleFor(100)
        // with no national policy, the provincial ones take the first slot
        assertEquals(listOf("人才政策", "科技政策", "产业政策", "省级政策", "省科技型中小企业认定办法",
            "区级政策", "区研发费用补助暂行办法"), texts(header))

        // Clicks the first row of the fourth level list; the policy shown there is expected as the
        // detail's title below.
        rv(header, R.id.policy_list_rv_level_4).getChildAt(0).performClick()
        val detail = detailTexts(open(main, PolicyListArticleDetailActivity::class.java))
        assertEquals(listOf("政策汇编", "区研发费用补助暂行办法", "2017-06-01"), detail.drop(1))
    }

    @Test
    fun searchShowsHotKeywordsLoadsMoreAndOpensResults() {
        val (main, tab) = policyTab(R.id.policy_rb_policy_search)
        val list = R.id.policy_search_rv_policy
        // Hot keywords and results load separately, and both are awaited before any click.
        waitFor("hot keywords") { count(tab, R.id.policy_search_rv_hot_search) == 4 }
        assertEquals(listOf("高新", "补贴", "人才", "税收"), texts(rv(tab, R.id.policy_search_rv_hot_search)))
        waitFor("first page") { count(tab, list) == 4 }
        // After loadMoreAfterAFailure with the search/search request name, scrollUntil keeps
        // scrolling until all 9 results across the pages have loaded.
        TestSupport.loadMoreAfterAFailure(rv(tab, list), "search/search")
        scrollUntil(tab, list, 9)

        // Clicking a hot keyword only fills the search box; the search runs when the button is
        // clicked.
        clickRow(tab, R.id.policy_search_rv_hot_search, 1)
        assertEquals("补贴", tab.findViewById<EditText>(R.id.policy_search_et_search).text.toString())
        click(tab, R.id.policy_search_btn_search)
        waitFor("search") { count(tab, list) == 3 }
        assertEquals(listOf("市高层次人才安居补贴实施办法", "图说市人才安居补贴", "区设计企业房租补贴图解"), titles(tab, list))
        clickRow(tab, list, 0)
        // Index 2 is the title. A row of the first kind opens the list article detail and a row of
        // the second kind opens the graphic one, so both kinds share this result list.
        assertEquals("市高层次人才安居补贴实施办法", detailTexts(open(main, PolicyListArticleDetailActivity::class.java))[2])
        clickRow(tab, list, 1)
        assertEquals("图说市人才安居补贴", detailTexts(open(main, PolicyGraphicArticleDetailActivity::class.java))[2])
    }

    @Test
    fun advancedPolicySearchFiltersByLevelStatusAndDateThenResets() {
        val (main, tab) = policyTab(R.id.policy_rb_policy_search)
        click(tab, R.id.policy_search_btn_advanced_search)
        val adv = open(main, PolicySearchAdvancedSearchActivity::class.java)
        val root = adv.window.decorView
        val list = R.id.policy_search_rv_policy
        waitFor("first page") { count(root, list) == 4 }
        TestSupport.loadMoreAfterAFailure(rv(root, list), "search/search")
        // Each page here adds 4 rows, so two pages give 8.
        waitFor("second page") { count(root, list) == 8 }

        click(root, R.id.policy_search_advanced_search_tv_article_level)
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<NumberPicker>(R.id.select_article_filter_pv)
        // The labels begin with an all option, so index 3 picks the fourth label, which the level
        // field is then expected to show.
        assertEquals(listOf("全部", "国家级", "省级", "市级", "区级"), wheel.displayedValues.toList())
        turn(wheel, 3)
        dialog.findViewById<View>(R.id.select_article_filter_tv_select).performClick()
        assertEquals("市级", adv.findViewById<TextView>(R.id.policy_search_advanced_search_tv_article_level).text)
        click(root, R.id.policy_search_advanced_search_btn_search)
        // The level filter alone leaves 3 rows. Adding the date below leaves 2, so the filters
        // combine.
        waitFor("city level") { count(root, list) == 3 }

        click(root, R.id.policy_search_advanced_search_tv_date)
        pickDate(2019, 5, 3)
        click(root, R.id.policy_search_advanced_search_btn_search)
        waitFor("one day") { count(root, list) == 2 }
        assertEquals(listOf("市高层次人才安居补贴实施办法", "图说市人才安居补贴"), titles(root, list))

        // Reset empties the date field and reloads the unfiltered first page of 4 rows.
        click(root, R.id.policy_search_advanced_search_btn_reset)
        waitFor("reset") { count(root, list) == 4 }
        assertEquals("", adv.findViewById<TextView>(R.id.policy_search_advanced_search_tv_date).text.toString())
    }

    @Test
    fun serviceListShowsEachServiceArticle() {
        val (_, tab) = policyTab(R.id.policy_rb_service_list)
        val title = tab.findViewById<TextView>(R.id.service_list_tv_title)
        // The title shows the first service when the tab opens. Clicking another radio button
        // loads that service's article.
        waitFor("base service") { title.text == "基础设计服务" }
        tab.findViewById<RadioButton>(R.id.service_list_rb_finance_service).performClick()
        waitFor("finance service") { title.text == "金融服务" }
        assertEquals("2019-04-01", tab.findViewById<TextView>(R.id.service_list_tv_date).text)
    }

    @Test
    fun screensOpenedByIntentShowTheirContent() {
        // Each screen in this test is built directly rather than opened by a click, so its intent
        // carries no extras.
        val graphic = Robolectric.buildActivity(PolicyGraphicActivity::class.java).setup().get()
        TestSupport.idleFor(200)
        val root = graphic.window.decorView
        val list = R.id.policy_graphic_rv_policy
        waitFor("graphics") { count(root, list) == 3 }
        TestSupport.loadMoreAfterAFailure(rv(root, list), "getZctjSearchArticleList")
        waitFor("second page") { count(root, list) == 4 }
        type(root, R.id.policy_graphic_et_search, "无此图解")
        click(root, R.id.policy_graphic_btn_search)
        // A search with no match empties the list to 0 rows.
        waitFor("no match") { count(root, list) == 0 }

        val compilation = Robolectric.buildActivity(PolicyListActivity::class.java).setup().get()
        TestSupport.idleFor(200)
        val header = compilation.findViewById<View>(R.id.policy_list_rv_category).parent as View
        waitFor("categories") { texts(header).contains("产业政策") }
        clickRow(header, R.id.policy_list_rv_category, 2)
        TestSupport.idleFor(100)
        // Only the last two texts are checked: the level and the policy shown for the third
        // category.
        assertEquals(listOf("市级政策", "市设计产业发展扶持政策"), texts(header).takeLast(2))

        val service = Robolectric.buildActivity(ServiceListActivity::class.java).setup().get()
        val title = service.findViewById<TextView>(R.id.service_list_tv_title)
        waitFor("base service") { title.text == "基础设计服务" }
        service.findViewById<RadioButton>(R.id.service_list_rb_other_service).performClick()
        waitFor("other service") { title.text == "其他服务" }
    }

    @Test
    fun withNoCategoryTheCompilationShowsNoLevels() {
        // The answered counter is taken first, so the wait below can require two new answers, one
        // for each screen built in the block.
        val before = TestSupport.answered
        ShadowToast.reset()
        // getZchbFirst is answered with a single entry of id 0. With that reply, the category list
        // of both the sub-tab and the stand-alone screen is expected to stay empty.
        TestSupport.answering("getZchbFirst", """{"code":1,"msg":"","data":[{"id":0,"name":"全部"}]}""") {
            val (_, tab) = policyTab(R.id.policy_rb_policy_list)
            val screen = Robolectric.buildActivity(PolicyListActivity::class.java).setup().get()
            TestSupport.idleFor(200)
            waitFor("both replies") { TestSupport.answered >= before + 2 }
            Thread.sleep(100) // their answers reach the main looper
            TestSupport.idleFor(100)
            // Both roots are checked: the sub-tab's view and the stand-alone screen's decor view.
            for (root in listOf(tab, screen.window.decorView)) assertEquals(0, count(root, R.id.policy_list_rv_category))
            assertEquals(0, ShadowToast.shownToastCount()) // nothing failed
        }
    }

    @Test
    fun anUnreachableServerShowsTheRequestErrorAndKeepsTheList() {
        val (_, tab) = policyTab(R.id.policy_rb_policy_graphic)
        val list = R.id.policy_graphic_rv_policy
        waitFor("first page") { count(tab, list) == 3 }
        // F.domain is pointed at a local address so the next search request goes there, and the
        // request-failed toast is awaited.
        F.domain = "http://127.0.0.1:1"
        click(tab, R.id.policy_graphic_btn_search)
        waitFor("error toast") { TestSupport.lastToast() == "请求失败，请检查网络" }
        // The 3 rows loaded earlier stay after the failed request.
        assertEquals(3, count(tab, list))
        // Points the app back at the test backend; setUp also does this before every test.
        TestSupport.useBackend()
    }
}
