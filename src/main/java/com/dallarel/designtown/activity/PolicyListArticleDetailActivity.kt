/*
 * Shows one policy article fetched from the server. init reads the article id and bar title from
 * the extras, then initView binds the views and requests POLICY_GET_ZCHB_ARTICLE_DETAIL.
 * initParams adds article_id to that request, and disposeResult fills the article title, hit
 * count, publish time and HTML body. loadExtraData has to run first so that mArticleId is set
 * before the request is built.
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

class PolicyListArticleDetailActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int = R.layout.activity_policy_article_detail

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private var mAbTitle: String = ""
    private var mArticleId: Long = 0

    private fun loadExtraData() {
        intent.extras?.apply {
            mArticleId = getLong(Key.ARTICLE_ID, 0L)
            // With no extras the id stays 0 and the title stays empty, so the request is sent with
            // article_id 0.
            mAbTitle = getString(Key.AB_TITLE, "")
        }
    }

    /** 新闻标题 */
    private var mTvArticleTitle: TextView? = null
    /** 阅读量  访问量 */
    private var mTvReadCnt: TextView? = null
    /** 发布时间 */
    private var mTvDate: TextView? = null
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
        mTvArticleTitle = findViewById(R.id.policy_article_detail_tv_article_title)
        mTvReadCnt = findViewById(R.id.policy_article_detail_tv_read_cnt)
        mTvDate = findViewById(R.id.policy_article_detail_tv_date)
        mWebview = findViewById(R.id.policy_article_detail_webview)

        loadData(API.POLICY_GET_ZCHB_ARTICLE_DETAIL, true)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    /**
     * 初始化所有参数
     *
     * @param param 参数
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.POLICY_GET_ZCHB_ARTICLE_DETAIL-> {
                // Only the detail request gets article_id; other APIs are left without added
                // parameters.
                param.addParam("article_id", mArticleId)
            }
            else -> {
            }
        }
    }

    /**
     * 完成数据返回后的处理
     *
     * @param api      对应的api
     * @param res      返回的Result
     * @param response 返回的字符串
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response shows the error toast and leaves every view empty.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.POLICY_GET_ZCHB_ARTICLE_DETAIL -> {
                // The views change only when both res and the ResultArticle parsed from response
                // report success. A null res throws at the !!.
                if (!res!!.isSuccess) {
                    return
                }
                val r = fromJson(response, ResultArticle::class.java)
                if (!r.isSuccess) {
                    return
                }
                val article = r.data
                // A successful result with null data leaves the views untouched.
                article?.apply {
                    mTvArticleTitle!!.text = articleTitle

                    // The hit count gets the suffix appended. For example, 128 shows as "128次阅读".
                    mTvReadCnt!!.text = articleHits.toString() + "次阅读"
                    mTvDate!!.text = publishedTime

                    // The article body goes through HtmlUtil.getHtmlData before loading. With a
                    // null base URL, WebView treats the page as about:blank, so relative links and
                    // images have no server to resolve against.
                    mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(articleContent), "text/html", "UTF-8", null)
                }
            }
            else -> {

            }
        }

    }

}
