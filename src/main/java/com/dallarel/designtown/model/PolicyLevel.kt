/*
 * Models a named level that points to its parent through parentId and carries its own articles.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PolicyLevel(
    var id:Long,
    var name: String,
    @SerializedName("parent_id")
    var parentId:Long,
    var articleList:ArrayList<Article>
)
