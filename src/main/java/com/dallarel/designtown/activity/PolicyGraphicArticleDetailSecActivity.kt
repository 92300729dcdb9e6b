/*
 * Shows one policy article as a web page loaded straight into a WebView, with no request made
 * through loadData. init reads the article id, article type and bar title from the intent extras,
 * then builds the views, then wires the back button. This order is needed because initView reads
 * mAbTitle, mArticleId and mArticleType to set the title and build the page URL.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key

class PolicyGraphicArticleDetailSecActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_policy_article_detail_sec
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private var mAbTitle: String = ""
    private var mArticleType: Int = 0
    private var mArticleId: Long = 0

    private fun loadExtraData() {
        // With no extras the fields keep their defaults (empty title, type 0, id 0), so the loaded
        // path ends in "/page_detail/0/0".
        intent.extras?.apply {
            mArticleId = getLong(Key.ARTICLE_ID, 0L)
            mArticleType = getInt(Key.ARTICLE_TYPE, 0)
            mAbTitle = getString(Key.AB_TITLE, "")
        }
    }

    /** 标题 */
    private var mTvTitle: TextView? = null
    /** WebView */
    private var mWebview: WebView? = null

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        /** 标题 */
        mTvTitle = findViewById(R.id.policy_article_detail_tv_title)
        mTvTitle!!.text = mAbTitle

        mWebview = findViewById(R.id.policy_article_detail_webview)
        mWebview!!.settings.apply {
            //这一点让网页能够完全显示
            useWideViewPort = true
            loadWithOverviewMode = true
            //设置WebView支持放大缩小
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons
            // are hidden.
            displayZoomControls = false
            //支持js
            javaScriptEnabled = true
        }

        // The page path is built on the domain from the id and the type, e.g. id 42 and type 1
        // give "<domain>/page_detail/42/1".
        mWebview!!.loadUrl(F.domain + "/page_detail/" + mArticleId + "/" + mArticleType)
    }

    private fun setListener() {
        // Only the back button is registered, so clicks set up here never reach the empty else
        // branch of onClick.
        intArrayOf(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

}
