/*
 * Shows one enterprise article: the article id comes from the launching intent, initView starts
 * the USER_GET_EP_DETAIL request, initParams adds that id as "id", and disposeResult fills the
 * company name, date and HTML body from the reply. loadExtraData runs before initView, so the id
 * is set before the request is built.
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
import com.dallarel.designtown.result.ResultEnterpriseDetail
import com.dallarel.designtown.util.HtmlUtil

class EnterpriseDetailActivity : DataLoadActivity(), View.OnClickListener {
    private var mTvCompanyName: TextView? = null
    private var mTvDate: TextView? = null
    private var mWebview: WebView? = null
    /**
     * Stays 0 when the intent has no extras or no ARTICLE_ID entry, and that 0 is then sent as the
     * "id" parameter.
     */
    private var mArticleId = 0L

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mArticleId = bundle.getLong(Key.ARTICLE_ID, 0L)
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mTvCompanyName = findViewById(R.id.enterprise_detail_tv_company_name)
        mTvDate = findViewById(R.id.enterprise_detail_tv_date)
        mWebview = findViewById(R.id.enterprise_detail_webview)
        loadData(API.USER_GET_EP_DETAIL, true)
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

    override fun getLayoutResID(): Int {
        return R.layout.activity_enterprise_detail
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.USER_GET_EP_DETAIL -> param.addParam("id", mArticleId)
            else -> {}
        }
    }

    /**
     * A null response only shows the error toast, and the views keep their layout defaults.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.USER_GET_EP_DETAIL -> {
                // The generic res only gates on success. The raw response is then parsed again as
                // ResultEnterpriseDetail to get the typed data.
                if (res!!.isSuccess) {
                    val res = fromJson(response, ResultEnterpriseDetail::class.java)
                    if (res.isSuccess) {
                        val data = res.data
                        if (data != null) {
                            mTvCompanyName!!.text = data.companyName
                            mTvDate!!.text = data.fbTime
                            // The article content is wrapped by HtmlUtil and loaded with no base
                            // URL as UTF-8 text/html, so nothing is shown when data is null.
                            val htmlData = HtmlUtil.getHtmlData(data.content)
                            mWebview!!.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
