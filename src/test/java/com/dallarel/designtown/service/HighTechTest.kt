/*
 * Tests the high-tech sub-tab under Robolectric, against the backend set in setUp. It covers the
 * column and activities lists, the article detail reached from a column row, and the full
 * enterprise list with paging, a type filter and a name search. It ends with the activities review
 * opening the same detail screen. The detailOf helper waits until an opened detail shows the
 * expected title, then returns all its texts so that callers can check the header.
 */
package com.dallarel.designtown.service

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ActivitiesReviewActivity
import com.dallarel.designtown.activity.EnterpriseDetailActivity
import com.dallarel.designtown.activity.HighTechDetailActivity
import com.dallarel.designtown.activity.HighTechListActivity
import com.dallarel.designtown.service.ServiceUi.clickRow
import com.dallarel.designtown.service.ServiceUi.opened
import com.dallarel.designtown.service.ServiceUi.screen
import com.dallarel.designtown.service.ServiceUi.waitRows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 17: the high-tech sub-tab, its article detail, the enterprise list and the activities review. */
@RunWith(RobolectricTestRunner::class)
class HighTechTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    /** Waits for the detail screen's article and gives its texts. */
    private fun detailOf(from: android.app.Activity, cls: Class<out android.app.Activity>, title: String): String {
        val detail = opened(from, cls)
        // The title is used both as the wait's description and as the text to wait for.
        TestSupport.waitFor(title) { screen(detail).contains(title) }
        return screen(detail)
    }

    @Test
    fun columnArticlesOpenDetailEnterpriseListFiltersLoadsMoreAndReviewOpensDetail() {
        val main = ServiceUi.serviceTab(R.id.service_rb_high_tech)
        val enterprises = main.findViewById<RecyclerView>(R.id.high_tech_rv_enterprise)
        val activities = main.findViewById<RecyclerView>(R.id.high_tech_rv_activities)
        // The column list is expected to hold exactly two articles.
        TestSupport.waitFor("column articles") { ServiceUi.rows(enterprises) == 2 }
        assertTrue(waitRows(activities, 3).startsWith("高企认定政策宣讲会顺利举行 2019-04-25"))
        // The second column row is clicked through its view holder.
        enterprises.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // A column article's header names the high-tech column after the back button.
        assertTrue(detailOf(main, HighTechDetailActivity::class.java, "园区企业：某某智能科技有限公司").startsWith("返回 高企专栏"))

        main.findViewById<View>(R.id.high_tech_btn_more_enterprise).performClick()
        val list = opened(main, HighTechListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.high_tech_list_rv_enterprise)
        waitRows(rv, 5)
        // Five rows come first, and the sixth arrives through the load-more step driven for the
        // getEpList request.
        TestSupport.loadMoreAfterAFailure(rv, "getEpList")
        waitRows(rv, 6)
        list.findViewById<View>(R.id.high_tech_list_tv_company_type).performClick()
        // Filtering by the software type leaves two enterprises.
        ServiceUi.pick(R.id.select_enterprise_filter_pv, "软件信息", R.id.select_enterprise_filter_tv_select)
        waitRows(rv, 2)
        list.findViewById<EditText>(R.id.high_tech_list_et_name_or_capital).setText("数据")
        list.findViewById<View>(R.id.high_tech_list_btn_search).performClick()
        // A row shows the name, a date and the read count.
        assertTrue(waitRows(rv, 1).startsWith("某某数据服务有限公司 2016-08-30 4次阅读"))
        clickRow(rv, 0)
        detailOf(list, EnterpriseDetailActivity::class.java, "某某数据服务有限公司")

        main.findViewById<View>(R.id.high_tech_btn_more_activity).performClick()
        val review = opened(main, ActivitiesReviewActivity::class.java)
        val reviews = review.findViewById<RecyclerView>(R.id.activities_review_rv_list)
        waitRows(reviews, 3)
        clickRow(reviews, 2)
        // Review rows open the same HighTechDetailActivity, whose header then names the review
        // section instead of the column.
        assertTrue(detailOf(review, HighTechDetailActivity::class.java, "设计周开幕式精彩回顾").startsWith("返回 活动回顾"))
    }
}
