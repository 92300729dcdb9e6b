/*
 * Shows one design-service article at a time, chosen by a radio group. articleId holds the
 * selected article. initView requests the default one, and each radio change updates articleId and
 * requests again. initParams sends articleId with the request. disposeResult parses the reply into
 * an Article and writes the title, read count, publish time and HTML body into the views.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.Article
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultArticle
import com.dallarel.designtown.util.HtmlUtil

/**
 * @describe 设计服务列表界面
 *
 * @function 显示网站提供的设计服务的相关内容
 */
class ServiceListActivity : DataLoadActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mRadioGroup: RadioGroup? = null
    private var mTvTitle: TextView? = null
    private var mTvReadCnt: TextView? = null
    private var mTvDate: TextView? = null
    private var mWebview: WebView? = null

    /**
     * Starts at the id paired with the base-service radio button in onCheckedChanged, so the first
     * load matches that option.
     */
    private var articleId: Long = 124    // 默认是124，对应基础设计服务

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mRadioGroup = findViewById(R.id.service_list_rg)
        mTvTitle = findViewById(R.id.service_list_tv_title)
        mTvReadCnt = findViewById(R.id.service_list_tv_read_cnt)
        mTvDate = findViewById(R.id.service_list_tv_date)
        mWebview = findViewById(R.id.service_list_webview)

        // The first article load is started here, before any radio button changes.
        loadData(API.GET_SERVICE_ARTICLE_DETAIL, true)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mRadioGroup!!.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // An id not listed here leaves articleId unchanged, but the article is still requested
        // again.
        when (checkedId) {
            R.id.service_list_rb_base_service -> articleId = 124
            R.id.service_list_rb_consult_service -> articleId = 127
            R.id.service_list_rb_finance_service -> articleId = 126
            R.id.service_list_rb_other_service -> articleId = 128
        }
        loadData(API.GET_SERVICE_ARTICLE_DETAIL, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_SERVICE_ARTICLE_DETAIL -> param.addParam("article_id", articleId)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.GET_SERVICE_ARTICLE_DETAIL -> {
                // There are two success checks: first on the already-parsed Result, then on the
                // reply parsed again as ResultArticle, which carries the article data.
                if (!res!!.isSuccess)
                    return
                val result: ResultArticle = fromJson(response, ResultArticle::class.java)
                if (!result.isSuccess) {
                    return
                }
                // A successful reply with no data returns silently and leaves the previous article
                // on screen.
                val data: Article = result.data ?: return
                mTvTitle!!.text = data.articleTitle
                // Prefixing the empty string turns the hit count into text, so a count of 35 shows
                // as 35 followed by the read label.
                mTvReadCnt!!.text = "" + data.articleHits + "次阅读"
                // The body is then rendered with a null base URL, so relative links inside the
                // article HTML have no page to resolve against.
                mTvDate!!.text = data.publishedTime
                //设置Web视图
                mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(data.articleContent),
                        "text/html", "UTF-8", null)
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_service_list
    }
}
