package com.dallarel.designtown.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView for H5 pages: JavaScript and DOM storage on, and links open inside this view rather
 * than in a browser app.
 */
@SuppressLint("SetJavaScriptEnabled")
class Html5Webview(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        webViewClient = WebViewClient()
        webChromeClient = WebChromeClient()
    }
}
