/*
 * Groups a list of Article objects under an id, name and description.
 */
package com.dallarel.designtown.model

import java.util.ArrayList

data class HighTech(var id: Long,
                    var name: String,
                    var description: String,
                    var articleList: ArrayList<Article>)
