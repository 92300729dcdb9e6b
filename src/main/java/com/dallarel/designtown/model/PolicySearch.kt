/*
 * Holds one article search result decoded by Gson, pairing listing fields with descriptive text
 * fields.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class PolicySearch(
    @SerializedName("article_id")
    var articleId:Long,
    @SerializedName("article_title")
    var articleTitle:String,
    @SerializedName("category_id")
    var categoryId:Long,
    @SerializedName("article_image")
    var articleImage:String,
    @SerializedName("article_type")
    var articleType:Int,
    @SerializedName("article_number")
    var articleNumber:String,
    @SerializedName("article_hits")
    var articleHits:Int,
    @SerializedName("published_time")
    var publishedTime:String,
    @SerializedName("article_description")
    var articleDescription:String,
    var articleLevel:String,
    var articleSupportWay:String,
    var articleSupportIndustry:String,
    var articlePublishingUnit:String,
    var articleValidStatus:String
)
