/*
 * Extends Result with a two-level structure in which data holds child categories, each carrying
 * its own PolicyGraphic list, plus a separate ArticleLevel list.
 */
package com.dallarel.designtown.result

import com.google.gson.annotations.SerializedName
import com.dallarel.designtown.model.ArticleLevel
import com.dallarel.designtown.model.PolicyGraphic

import java.util.ArrayList

class ResultPolicyGraphic: Result() {
    class Data {
        var list: ArrayList<ChildCategory> = ArrayList()
        var articleLevel: ArrayList<ArticleLevel> = ArrayList()
    }

    class ChildCategory {
        var id: Long = 0
        var name: String = ""
        /**
         * Gson fills this field from the JSON key parent_id instead of the Kotlin name parentId.
         */
        @SerializedName("parent_id")
        var parentId: Long = 0
        var articleList: ArrayList<PolicyGraphic> = ArrayList()
    }

    var data: Data? = null
}
