/*
 * Top level of a policy tree; its nested PolicyCategory is read from a JSON key literally named
 * "-".
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class PolicyAll(
        var id: Long,
        var name: String,
        @SerializedName("parent_id") var parentId: Long,
        @SerializedName("-") var data: PolicyCategory
        )
