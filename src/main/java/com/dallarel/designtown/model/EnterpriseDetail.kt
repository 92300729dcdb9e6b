/*
 * Holds an enterprise's company name, content, hit count and fb_time string as mapped from JSON by
 * Gson.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class EnterpriseDetail(
    @SerializedName("company_name")
    var companyName: String,
    var content: String,
    @SerializedName("ep_hits")
    var epHits: Int,
    @SerializedName("fb_time")
    var fbTime: String
)
