/*
 * Holds one article's content, hit count, id, title and publish time, mapping snake_case JSON keys
 * through Gson.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class HighTechDetail(@SerializedName("article_content") var articleContent: String,
                          @SerializedName("article_hits") var articleHits: Int,
                          @SerializedName("article_id") var articleId: Long,
                          @SerializedName("article_title") var articleTitle: String,
                          @SerializedName("published_time") var publishedTime: String)
