/*
 * Models a news item; SerializedName maps the snake_case JSON keys onto the camelCase properties
 * for Gson.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class YqNews(
        @SerializedName("article_id")
        var articleId:Long,

        @SerializedName("article_title")
        var articleTitle:String,

        @SerializedName("published_time")
        var publishedTime:String
)
