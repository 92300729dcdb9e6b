/*
 * Holds one activity entry that Gson fills from snake_case JSON keys, and turns its numeric status
 * into a display label.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class MyActivities (
    @SerializedName("activity_id") var activityId: Long,
    @SerializedName("activity_title") var activityTitle: String,
    @SerializedName("activity_image") var activityImage: String,
    @SerializedName("activity_hits") var activityHits: Int,
    @SerializedName("activity_address") var activityAddress: String,
    @SerializedName("activity_start_time") var activityStartTime: String,
    @SerializedName("activity_end_time") var activityEndTime: String,
    var status: Int) {
    /**
     * Only a status of exactly 1 gives the confirmed label; any other value, including 0 or a
     * negative, gives the unconfirmed one.
     */
    fun getStatusTxt(): String {
        return if (status == 1) {
            "已确认"
        } else {
            "未确认"
        }
    }
}
