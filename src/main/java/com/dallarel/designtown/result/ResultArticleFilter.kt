/*
 * Response whose Data carries two ArticleFilter lists, articleLevel and articleValidStatus, each
 * empty by default.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.ArticleFilter

class ResultArticleFilter : Result() {

    var data: Data? = null

    class Data{
        var articleLevel: java.util.ArrayList<ArticleFilter> = ArrayList()
        var articleValidStatus: java.util.ArrayList<ArticleFilter> = ArrayList()
    }
}
