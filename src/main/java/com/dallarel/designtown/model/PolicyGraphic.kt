/*
 * Holds one article entry from a JSON response. Gson maps each snake_case key, such as article_id,
 * onto a camelCase property.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var, and the data-class equals, hashCode and copy cover all six.
 */
data class PolicyGraphic(
    @SerializedName("article_id")
    var articleId:Long,
    @SerializedName("article_title")
    var articleTitle:String,
    @SerializedName("article_number")
    var articleNumber:String,
    @SerializedName("article_image")
    var articleImage:String,
    @SerializedName("article_hits")
    var articleHits:Int,
    @SerializedName("published_time")
    var publishedTime:String)
