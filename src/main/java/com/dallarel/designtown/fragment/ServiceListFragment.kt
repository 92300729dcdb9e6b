/*
 * Shows one service article at a time and lets a radio group choose which one. Each button sets a
 * different article id and requests that article's detail. The first request is sent from initView
 * with the default id. initParams sends the current articleId, and disposeResult fills in the
 * title, read count and date and loads the article body, wrapped by HtmlUtil.getHtmlData, into a
 * WebView as HTML.
 */
package com.dallarel.designtown.fragment

import android.widget.RadioGroup
import android.widget.TextView
import android.webkit.WebView

import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultArticle
import com.dallarel.designtown.util.HtmlUtil

class ServiceListFragment : DataLoadFragment(), RadioGroup.OnCheckedChangeListener {

    private var mRadioGroup: RadioGroup? = null
    private var mTvTitle: TextView? = null
    private var mTvReadCnt: TextView? = null
    private var mTvDate: TextView? = null
    private var mWebview: WebView? = null

    //文章id
    private var articleId: Long = 124

    override fun getLayoutResID(): Int {
        return R.layout.fragment_service_list
    }

    override fun init() {
        initView()
        setListener()
    }

    /**
     * The request is sent only after every view is found, because disposeResult writes into all of
     * them.
     */
    private fun initView() {
        mRadioGroup = findViewById(R.id.service_list_rg) as RadioGroup
        mTvTitle = findViewById(R.id.service_list_tv_title) as TextView
        mTvReadCnt = findViewById(R.id.service_list_tv_read_cnt) as TextView
        mTvDate = findViewById(R.id.service_list_tv_date) as TextView
        mWebview = findViewById(R.id.service_list_webview) as WebView

        //默认显示基础服务文章详情
        loadData(API.GET_SERVICE_ARTICLE_DETAIL, true)
    }

    private fun setListener() {
        mRadioGroup!!.setOnCheckedChangeListener(this)
    }

    /**
     * The default 124 matches the first button's mapping. Checking an unmapped id leaves articleId
     * unchanged, but the current article is still requested again.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.service_list_rb_base_service -> articleId = 124
            R.id.service_list_rb_consult_service -> articleId = 127
            R.id.service_list_rb_finance_service -> articleId = 126
            R.id.service_list_rb_other_service -> articleId = 128
            else -> {}
        }
        loadData(API.GET_SERVICE_ARTICLE_DETAIL, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_SERVICE_ARTICLE_DETAIL -> param.addParam("article_id", articleId)
            else -> {}
        }
    }

    /**
     * On a failed request, only the error toast is shown and the previously loaded article stays
     * on screen.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.GET_SERVICE_ARTICLE_DETAIL -> {
                if (res!!.isSuccess) {
                    val articleResult = fromJson(response, ResultArticle::class.java)
                    if (articleResult.isSuccess) {
                        // With no article data, the views keep their previous content.
                        val article = articleResult.data ?: return
                        mTvTitle!!.text = article.articleTitle
                        // The hit count is shown with the 次阅读 suffix; for example, 35 hits becomes
                        // "35次阅读".
                        mTvReadCnt!!.text = article.articleHits.toString() + "次阅读"
                        mTvDate!!.text = article.publishedTime
                        // A null base URL makes the WebView load the HTML as about:blank, so
                        // relative links in the content have no page to resolve against.
                        mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(article.articleContent), "text/html", "UTF-8", null)
                    }
                }
            }
            else -> {}
        }
    }


}
