/*
 * Data holder for a named level; Gson fills parentId from the parent_id key.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class ArticleLevel(
    var id: Long,
    var name: String,
    @SerializedName("parent_id")
    var parentId: Long
)
