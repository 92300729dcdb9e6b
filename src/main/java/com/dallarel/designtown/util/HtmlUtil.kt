package com.dallarel.designtown.util

/**
 * Wraps an article's HTML body into a full page for a WebView: a device-width viewport, and
 * images and tables fitted to the screen width.
 */
object HtmlUtil {

    fun getHtmlData(body: String?): String {
        val head = "<head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>body{margin:0;padding:8px;word-wrap:break-word;}" +
                "img{max-width:100% !important;height:auto !important;}" +
                "table{max-width:100% !important;}</style>" +
                "</head>"
        return "<!DOCTYPE html><html>$head<body>${body ?: ""}</body></html>"
    }
}
