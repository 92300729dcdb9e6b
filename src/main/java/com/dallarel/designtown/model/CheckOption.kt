/*
 * Option data holding checked as an Int; Gson reads parentId from the parent_id key.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class CheckOption(
    var id: Long,
    var name: String,
    var checked: Int,
    @SerializedName("parent_id")
    var parentId: Long
)
