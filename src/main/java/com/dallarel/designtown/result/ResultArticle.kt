/*
 * Response whose data holds a single Article, or null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Article

class ResultArticle : Result() {

    var data: Article? = null
}
