package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

/**
 * 活动概览
 * @property activityId Long
 * @property activityTitle String
 * @property activityImage String
 * @property activityHits String
 * @property activityAddress String
 * @property activityStartTime String
 * @property activityEndTime String
 * @property publishedTime String
 * @property statusText String
 */
data class Activities(
    @SerializedName("activity_id")
    var activityId: Long,
    @SerializedName("activity_title")
    var activityTitle: String,
    @SerializedName("activity_image")
    var activityImage: String,
    @SerializedName("activity_hits")
    var activityHits: String,
    @SerializedName("activity_address")
    var activityAddress: String,
    @SerializedName("activity_start_time")
    var activityStartTime: String,
    @SerializedName("activity_end_time")
    var activityEndTime: String,
    @SerializedName("published_time")
    var publishedTime: String,
    @SerializedName("status_text")
    var statusText: String
)
