/*
 * Shows one special-column article. loadExtraData reads the article id and the action-bar title
 * from the intent. initView binds the views, shows the title and at once requests the detail.
 * disposeResult fills the name, date and HTML body from the reply. The extras must be read before
 * initView, because the request initView sends uses mArticleId.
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
import com.dallarel.designtown.result.ResultHighTechDetail
import com.dallarel.designtown.util.HtmlUtil

/**
 * 高新企业详情
 */

class HighTechDetailActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Stays 0 when the intent has no extras, and that 0 is what gets sent as article_id.
     */
    private var mArticleId: Long = 0

    private var mTvTitle: TextView? = null

    /**
     * The title shown in the top bar; empty when no extras or no AB_TITLE key.
     */
    private var mAbTitle = ""

    private var mTvCompanyName: TextView? = null

    private var mTvDate: TextView? = null

    private var mWebview: WebView? = null

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            mArticleId = extras.getLong(Key.ARTICLE_ID, 0)
            mAbTitle = extras.getString(Key.AB_TITLE, "")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mTvTitle = findViewById(R.id.enterprise_detail_tv_title)
        mTvTitle!!.text = mAbTitle
        mTvCompanyName = findViewById(R.id.enterprise_detail_tv_company_name)
        mTvDate = findViewById(R.id.enterprise_detail_tv_date)
        mWebview = findViewById(R.id.enterprise_detail_webview)
        // Sent from initView so mArticleId is already set by loadExtraData.
        loadData(API.SPECIAL_COLUMN_GET_ARTICLE_DETAIL, true)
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

    override fun getLayoutResID() = R.layout.activity_enterprise_detail

    override fun initParams(param: MParam) {
        when (param.api) {
        //特色专栏详情
            API.SPECIAL_COLUMN_GET_ARTICLE_DETAIL -> param.addParam("article_id", mArticleId)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.SPECIAL_COLUMN_GET_ARTICLE_DETAIL -> {
                // Both the generic res and the typed parse must report success; either failing
                // leaves the views empty with no message.
                if (!res!!.isSuccess) return

                val detail = fromJson(response, ResultHighTechDetail::class.java)
                if (!detail.isSuccess) return

                val data = detail.data

                // A null data block leaves all three views blank.
                data?.let {
                    // The article title goes into the company-name view.
                    mTvCompanyName!!.text = data.articleTitle
                    mTvDate!!.text = data.publishedTime
                    // With a null base URL, WebView treats relative links in the content as
                    // relative to about:blank. The content is passed through HtmlUtil.getHtmlData
                    // first.
                    mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(data.articleContent),
                            "text/html", "UTF-8", null)
                }

            }

            else -> {}
        }

    }


}
