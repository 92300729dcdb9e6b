/*
 * Shows the user agreement by loading a web page, built from F.domain plus a fixed path, into an
 * Html5Webview. The only other behaviour is the back button, which finishes the activity.
 */
package com.dallarel.designtown.activity

import android.view.View
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.view.Html5Webview

class AgreementActivity : DataLoadActivity(), View.OnClickListener {

    private var mWebView: Html5Webview? = null
    /**
     * The URL is built once, when the activity object is created, from whatever F.domain holds at
     * that moment.
     */
    private var mUrl: String? = F.domain + "/user_agreement"

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById(R.id.agreement_web_view)
        // mUrl is set from the domain once and never reassigned, so the !! cannot throw.
        mWebView!!.loadUrl(mUrl!!)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach{
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_agreement
}
