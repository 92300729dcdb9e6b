/*
 * Shows a web page in an Html5Webview under a scrolling title bar, with the title and URL taken
 * from the launching intent. init reads the extras first because initView uses mTitle and mUrl
 * immediately.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.widget.TextView
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.view.Html5Webview

class WebActivity : DataLoadActivity(), View.OnClickListener {
    private var mTvTitle: TextView? = null
    private var mWebView: Html5Webview? = null

    private var mTitle = ""
    /**
     * Both fields stay empty when the intent has no extras or lacks a key, and the empty URL is
     * still passed to loadUrl.
     */
    private var mUrl = ""

    private fun loadExtraData(){
        val extras = intent.extras
        if(extras != null){
            mTitle = extras.getString(Key.WEB_TITLE,"")
            mUrl = extras.getString(Key.WEB_URL,"")
        }
    }

    private fun initView(){
        StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.ab_bg),0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById<TextView>(R.id.web_tv_title)
        mTvTitle!!.text = mTitle
        mTvTitle!!.isSelected = true

        mWebView = findViewById<Html5Webview>(R.id.web_view)
        val settings = mWebView!!.settings
        // A wide viewport together with overview mode zooms the page out to fit the screen width
        // on first load.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        // Pinch zoom stays enabled, but displayZoomControls false hides the on-screen zoom
        // buttons.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        mWebView!!.loadUrl(mUrl)
    }

    private fun setListener(){
        // Only the back button is wired; onClick maps its id to finish.
        val ids = intArrayOf(R.id.btn_back)
        ids.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btn_back->finish()
        }
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int = R.layout.activity_web
}
