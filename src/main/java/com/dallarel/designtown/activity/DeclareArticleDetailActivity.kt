/*
 * Shows one declared article. The header title comes from the intent extras, and a
 * DECLARE_ARTICLE_DETAIL request fills the article title, times and a WebView body. loadExtraData
 * must run before initView, because initView sets the header and starts the load, and initParams
 * then reads mArticleId.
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
import com.dallarel.designtown.result.ResultDeclareDetail
import com.dallarel.designtown.util.HtmlUtil

class DeclareArticleDetailActivity : DataLoadActivity(), View.OnClickListener {


    /**
     * Stays 0 when the extras have no id, and the request is then still sent with 0.
     */
    private var mArticleId: Long = 0
    private var mAbTitle = ""
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras

        if (bundle != null){
            mArticleId = bundle.getLong(Key.ARTICLE_ID, 0)
            mAbTitle = bundle.getString(Key.AB_TITLE,"")
        }
    }

    private fun initView() {

        StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.ab_bg),0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById(R.id.declare_article_detail_tv_title)
        mTvTitle!!.text = mAbTitle
        mTvArticleTitle = findViewById(R.id.declare_article_detail_tv_article_title)
        mTvPublishTime = findViewById(R.id.declare_article_detail_tv_publish_time)
        mTvEndTime = findViewById(R.id.declare_article_detail_tv_end_time)

        mWebview = findViewById(R.id.declare_article_detail_webview)
        // The load starts only after every view is found, because the result handler writes to
        // them.
        loadData(API.DECLARE_ARTICLE_DETAIL, true)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.btn_back)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.DECLARE_ARTICLE_DETAIL -> {
                param.addParam("article_id", mArticleId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response covers offline, network and parse failures, and one error toast serves
        // them all.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.DECLARE_ARTICLE_DETAIL -> {
                // res is never null here, because the base class passes a Result whenever it
                // passes a non-null response.
                if (!res!!.isSuccess) {
                    return
                }

                // The same JSON is parsed again into the detail type to reach its data.
                val resultDeclareDetail = fromJson(response, ResultDeclareDetail::class.java)
                if (!resultDeclareDetail.isSuccess) {
                    return
                }
                val article = resultDeclareDetail.data
                if (article != null) {
                    mTvArticleTitle!!.text = article.articleTitle
                    mTvPublishTime!!.text = article.publishedTime
                    // The end time is shown with the suffix "预审截止" (pre-review deadline) appended.
                    mTvEndTime!!.text = article.ysEndTime+"预审截止"

                    // The base URL is null. HtmlUtil turns the article content into the HTML that
                    // the WebView loads as UTF-8.
                    mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(article.articleContent), "text/html", "UTF-8", null)
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_declare_article_detail
    }

    private var mWebview: WebView? = null

    private var mTvTitle: TextView? = null
    private var mTvPublishTime: TextView? = null
    private var mTvArticleTitle: TextView? = null
    private var mTvEndTime: TextView? = null

}
