/*
 * Holds one declared work's details, with Gson mapping every property from its own snake_case JSON
 * key.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

/**
 * All three times stay raw strings, so nothing here parses, compares or checks their format.
 */
data class Declare(
    // 作品id
    @SerializedName("article_id")
    var articleId: Long,
    // 作品标题
    @SerializedName("article_title")
    var articleTitle: String,
    // 发布时间
    @SerializedName("published_time")
    var publishedTime: String,
    // 申报预审结束时间
    @SerializedName("ys_end_time")
    var ysEndTime: String,
    @SerializedName("zz_end_time")
    var zzEndTime: String,
    // 文章分类（申报类目）
    @SerializedName("category_name")
    var categoryName: String,
    @SerializedName("article_hits")
    var articleHits: Int
)
