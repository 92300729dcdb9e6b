/*
 * Shows questions split into category pages. The category list is fetched at startup and an
 * all-categories entry is put in front of it. That same list drives both the tab strip and the
 * ViewPager, so tab index, page index and list index match. Searches are not run here: they are
 * posted over EventBus as QuestionSearch events carrying a keyword and the selected category id,
 * on first load, on page change and on the search button. Result counts come back as
 * QuestionListSearchEvent and fill a text line.
 */
package com.dallarel.designtown.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.QuestionFragmentAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.QuestionCategory
import com.dallarel.designtown.model.QuestionListSearchEvent
import com.dallarel.designtown.model.QuestionSearch
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultQuestionCategory
import com.dallarel.designtown.view.magicindicator.MagicIndicator
import com.dallarel.designtown.view.magicindicator.ViewPagerHelper
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.CommonNavigator
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.dallarel.designtown.view.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import de.greenrobot.event.EventBus

class QuestionListActivity : DataLoadActivity(), View.OnClickListener {
    private var mEtSearch: EditText? = null
    private var mTvResultCntShow: TextView? = null
    private var mMagicIndicator: MagicIndicator? = null
    private var mViewPager: ViewPager? = null
    /**
     * Filled by the category response. Index 0 is the added entry with id 0, and every index
     * matches a pager position. It stays empty until the response arrives, which doSearch checks.
     */
    private var mCategoryList: ArrayList<QuestionCategory> = ArrayList()
    /**
     * Current page, kept by onPageSelected. It starts at 0, the first page the ViewPager shows
     * once its adapter is set.
     */
    private var mSelectedPos: Int = 0

    override fun getLayoutResID(): Int {
        return R.layout.activity_question_list
    }

    /**
     * Views and listeners are set up before the request so that disposeResult, which receives the
     * answer under this API key, can fill them.
     */
    override fun init() {
        initView()
        setListener()
        loadData(API.WECHAT_SERVICE_CATEGORY_LIST, true)
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtSearch = findViewById(R.id.question_list_et_search)
        // Prefills the keyword passed by the caller, or empty text when none was passed. The first
        // doSearch reads this field.
        mEtSearch!!.setText(intent.getStringExtra(Key.KEYWORD) ?: "")
        mTvResultCntShow = findViewById(R.id.question_list_tv_result_cnt_show)
        mMagicIndicator = findViewById(R.id.question_list_indicator)
        mViewPager = findViewById(R.id.question_list_view_pager)
    }

    private fun setListener() {
        val onTouchId = intArrayOf(
            R.id.question_list_et_search
        )
        for (id in onTouchId) {
            // Makes the search field focusable on touch. Returning false lets the EditText still
            // handle the touch itself, so cursor and keyboard behave as usual.
            findViewById<View>(id).setOnTouchListener(object: View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    v.setFocusable(true)
                    v.setFocusableInTouchMode(true)
                    return false
                }
            })
        }

        val onClickId = intArrayOf(
            R.id.btn_back,
            R.id.question_list_btn_search,
            R.id.question_list_btn_ask
        )
        for (id in onClickId) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires for tab clicks and swipes, not for the initial page. The search posted here
            // always has an empty keyword, whatever the field holds. It carries the new page's
            // category id; for example, moving to position 2 sends the id of mCategoryList[2].
            override fun onPageSelected(position: Int) {
                mSelectedPos = position
                EventBus.getDefault().post(QuestionSearch("", mCategoryList[mSelectedPos].id))
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.question_list_btn_search -> doSearch()
            // Asking needs a signed-in user; otherwise a dialog offers to go to login instead of
            // opening the ask screen.
            R.id.question_list_btn_ask -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(AskQuestionActivity::class.java, null)
            }
        }
    }

    private fun doSearch() {
        // Before the categories have loaded there is no list to search in.
        val category = mCategoryList.getOrNull(mSelectedPos) ?: return
        val keyword = mEtSearch!!.text.toString()
        // Sends the typed keyword with the current page's category id; the query itself is left to
        // whatever subscribes to QuestionSearch.
        EventBus.getDefault().post(QuestionSearch(keyword, category.id))
    }

    private fun showNeedLoginDialog() {
        showNewAlertDialog(
            "您还未登录，是否立即登录？",
            "取消", "去登录", object : OnNewClickListener {
                // Only the right button acts; the left handler does nothing.
                override fun onRightClick() {
                    switch2Login()
                }

                override fun onLeftClick() {
                }
            }
        )
    }

    private fun switch2Login() {
        // NEW_TASK combined with CLEAR_TASK clears the current task, so login starts a fresh task
        // and back does not return to this screen.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /**
     * A null response means the request failed, and it only shows an error toast. Responses for
     * other API keys are ignored.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.WECHAT_SERVICE_CATEGORY_LIST -> {
                // If either the generic result or the parsed category result is unsuccessful, the
                // method returns early. The list stays empty, tabs and pager get no adapter, and
                // no search is posted.
                if (!res!!.isSuccess) {
                    return
                }
                val result = fromJson(response, ResultQuestionCategory::class.java)
                if (!result.isSuccess) {
                    return
                }
                val list = result.data
                // The all entry goes first with id 0. For example, a response with 3 categories
                // gives 4 tabs and 4 pages, with position 0 meaning all.
                mCategoryList.add(QuestionCategory(0, "全部", ""))
                mCategoryList.addAll(list)

                val commonNavigator = CommonNavigator(this)
                // The navigator reads titles and count straight from mCategoryList, so the list is
                // completed before the navigator is attached below.
                commonNavigator.adapter = object : CommonNavigatorAdapter() {
                    override fun getTitleView(context: Context?, position: Int): IPagerTitleView {
                        val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(this@QuestionListActivity)
                        colorTransitionPagerTitleView.normalColor = Color.parseColor("#4A4A4A")
                        colorTransitionPagerTitleView.selectedColor = Color.parseColor("#EDA621")
                        colorTransitionPagerTitleView.text = mCategoryList[position].name
                        colorTransitionPagerTitleView.setPadding(40, 6, 40, 6)
                        colorTransitionPagerTitleView.textSize = 14f
                        // Clicking a tab switches the page, which reaches onPageSelected and posts
                        // that category's search.
                        colorTransitionPagerTitleView.setOnClickListener { mViewPager!!.currentItem = position }
                        return colorTransitionPagerTitleView
                    }

                    override fun getCount(): Int {
                        return mCategoryList.size
                    }

                    override fun getIndicator(context: Context?): IPagerIndicator {
                        val indicator = LinePagerIndicator(this@QuestionListActivity)
                        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                        indicator.setColors(Color.parseColor("#EDA621"))
                        indicator.lineHeight = resources.getDimensionPixelSize(R.dimen.y5).toFloat()
                        return indicator
                    }
                }
                mMagicIndicator!!.navigator = commonNavigator
                // The fragment adapter gets the same list, keeping page count equal to tab count.
                mViewPager!!.adapter = QuestionFragmentAdapter(supportFragmentManager, mCategoryList)

                ViewPagerHelper.bind(mMagicIndicator, mViewPager)

                // ViewPager does not call onPageSelected for the first page when the adapter is
                // set, so the first page's search is posted here, with the keyword the screen was
                // opened with (empty from "more").
                doSearch()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so result-count events are received only while
        // the activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread for each QuestionListSearchEvent. With keyword abc
     * and cnt 5 the line reads 共找到5条与"abc"相关的提问. An empty or null keyword drops the quoted part.
     */
    fun onEventMainThread(event: QuestionListSearchEvent) {
        val key = if (TextUtils.isEmpty(event.keyword)) "" else "与\"" + event.keyword + "\""
        mTvResultCntShow!!.text = "共找到" + event.cnt + "条" + key + "相关的提问"
    }
}
