/*
 * Holds an article's detail as mapped from JSON by Gson, including its category, two end-time
 * strings and attached files as DeclareFile entries.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Snake-case JSON keys map through SerializedName; files has no annotation, so Gson reads it under
 * its own property name.
 */
data class DeclareDetail(
    @SerializedName("article_id")
    var articleId: Long,
    @SerializedName("article_title")
    var articleTitle: String,
    @SerializedName("article_hits")
    var articleHits: Int,
    @SerializedName("published_time")
    var publishedTime: String,
    var files: ArrayList<DeclareFile>,
    @SerializedName("ys_end_time")
    var ysEndTime: String,
    @SerializedName("zz_end_time")
    var zzEndTime: String,
    @SerializedName("article_content")
    var articleContent: String,
    @SerializedName("category_name")
    var categoryName: String
)
