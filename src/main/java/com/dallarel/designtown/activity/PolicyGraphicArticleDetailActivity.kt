/*
 * Shows one policy graphic article. The article id and toolbar title come from the intent extras,
 * the detail API is requested once from initView, and the response fills the title, read count,
 * date and a WebView body. loadExtraData must run before initView, because initView shows mAbTitle
 * and starts the request whose parameters read mArticleId.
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

/**
 *  政策图解文章详情
 */
class PolicyGraphicArticleDetailActivity : DataLoadActivity(), View.OnClickListener {

    private var mTvTitle: TextView? = null
    private var mTvArticleTitle: TextView? = null
    private var mTvReadCnt: TextView? = null
    private var mTvDate: TextView? = null
    private var mWebview: WebView? = null

    /**
     * Stays 0 when the extra is missing, and is sent as article_id all the same.
     */
    private var mArticleId: Long = 0
    private var mAbTitle: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_policy_article_detail
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            mArticleId = extras.getLong(Key.ARTICLE_ID, 0)
            // Falls back to an empty title when the extra is absent.
            mAbTitle = extras.getString(Key.AB_TITLE, "")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById(R.id.policy_article_detail_tv_title)
        mTvTitle!!.text = mAbTitle
        mTvArticleTitle = findViewById(R.id.policy_article_detail_tv_article_title)
        mTvReadCnt = findViewById(R.id.policy_article_detail_tv_read_cnt)
        mTvDate = findViewById(R.id.policy_article_detail_tv_date)
        mWebview = findViewById(R.id.policy_article_detail_webview)

        // The request starts only after every view is looked up, so disposeResult can fill them.
        loadData(API.GET_ZCTJ_ARTICLE_DETAIL, true)
    }

    private fun setListener() {
        val ids: IntArray = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_ZCTJ_ARTICLE_DETAIL -> {
                param.addParam("article_id", mArticleId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // With no response only a toast is shown, and the page keeps its empty fields.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.GET_ZCTJ_ARTICLE_DETAIL -> {
                // Failed results are ignored silently at either check, leaving the page unfilled.
                if (!res!!.isSuccess) return
                val resultArticle = fromJson(response, ResultArticle::class.java)
                if (!resultArticle.isSuccess) return
                val article = resultArticle.data ?: return
                mTvArticleTitle!!.text = article.articleTitle
                // For example, 128 hits shows as "128次阅读".
                mTvReadCnt!!.text = article.articleHits.toString() + "次阅读"
                mTvDate!!.text = article.publishedTime
                // The content goes through HtmlUtil.getHtmlData and is loaded as UTF-8 text/html
                // with no base URL and no history URL.
                mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(article.articleContent), "text/html", "UTF-8", null)
            }
            else -> {}
        }
    }
}
