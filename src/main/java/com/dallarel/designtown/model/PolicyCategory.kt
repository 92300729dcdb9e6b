/*
 * Middle policy tree level; as in PolicyAll, its children come from the JSON key "-", here as a
 * list of PolicyLevel.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class PolicyCategory(
        var id: Long,
        var name: String,
        @SerializedName("parent_id") var parentId: Long,
        @SerializedName("-") var data: ArrayList<PolicyLevel>
        )
