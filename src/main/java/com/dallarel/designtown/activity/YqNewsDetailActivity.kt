/*
 * Shows one article, fetched by id, as a title plus HTML content in a WebView. init reads the id,
 * finds the views, and then calls loadData for INDEX_YQ_NEWS_DETAIL. The base class drives that
 * request through this class's initParams override, which adds the id, and its disposeResult
 * override, which fills the views.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultArticle
import com.dallarel.designtown.util.HtmlUtil

class YqNewsDetailActivity : DataLoadActivity(), View.OnClickListener {

    private var mTvTitle: TextView? = null
    private var mWebview: WebView? = null

    private var mArticleId: Long = 0

    private fun loadExtraData() {
        val extras = intent.extras
        if (null != extras) {
            // A missing extra leaves the id at 0, and that id is still sent to the server.
            mArticleId = extras.getLong(Key.ARTICLE_ID,0)
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById<TextView>(R.id.yq_news_detail_tv_title)
        mTvTitle!!.isSelected = true
        mWebview = findViewById<WebView>(R.id.yq_news_detail_webview)

        // The request is made only after both views are found, because disposeResult writes
        // straight into them.
        loadData(API.INDEX_YQ_NEWS_DETAIL,true)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Only the detail request gets the "id" parameter; other APIs pass through unchanged.
            API.INDEX_YQ_NEWS_DETAIL -> param.addParam("id", mArticleId)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response means the request produced no body, so an error toast is shown and the
        // views stay empty.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.INDEX_YQ_NEWS_DETAIL -> {
                // The generic Result is checked first; the raw string is then parsed again as
                // ResultArticle to reach the typed data, and that result's own success flag is
                // checked too.
                if (!res!!.isSuccess) return
                val resArticle = fromJson(response, ResultArticle::class.java)
                if (!resArticle.isSuccess) return
                resArticle.data?.apply {
                    mTvTitle!!.text = articleTitle
                    // With a null base URL and null history URL, the content is loaded as inline
                    // HTML after HtmlUtil.getHtmlData wraps it.
                    mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(articleContent), "text/html", "UTF-8",null)
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_yq_news_detail
}
