/*
 * Holds one article as Gson maps it from JSON keys such as article_id. The hit count is kept as a
 * String, not a number.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class Article(
    @SerializedName("article_id")
    var articleId: Long,
    @SerializedName("article_title")
    var articleTitle: String,
    @SerializedName("article_hits")
    var articleHits: String, // 阅读次数
    @SerializedName("article_content")
    var articleContent: String,
    @SerializedName("published_time")
    var publishedTime: String,
    @SerializedName("article_image")
    var articleImage: String,
)
