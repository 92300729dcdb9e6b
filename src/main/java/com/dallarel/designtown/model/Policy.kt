/*
 * Holds one policy article's metadata; Gson fills each field from its snake_case JSON key, and the
 * publish time stays a plain string.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class Policy(
    @SerializedName("article_id") var articleId: Long,
    @SerializedName("article_title") var articleTitle: String,
    @SerializedName("published_time") var publishedTime: String,
    @SerializedName("article_type") var articleType: String,
    @SerializedName("article_number") var articleNumber: String
)
