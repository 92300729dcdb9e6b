/*
 * Holds one enterprise record as mapped from JSON by Gson, with snake-case keys bound through
 * SerializedName.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

/**
 * mobile and qlogin have no annotation, so their JSON keys must match these property names.
 */
data class Enterprise(
    @SerializedName("search_id")
    var searchId: Long,
    @SerializedName("company_name")
    var companyName: String,
    var mobile: String,
    var qlogin: String,
    @SerializedName("ep_hits")
    var epHits: Int,
    @SerializedName("zc_address")
    var zcAddress: String,
    @SerializedName("cl_time")
    var clTime: String,
    @SerializedName("fb_time")
    var fbTime: String
)
