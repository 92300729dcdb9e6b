/*
 * Response whose Data pairs a count with an Article list, which is empty by default.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Article

class ResultArticleList : Result() {

    var data:Data? = null

    class Data(){
        var count:Int = 0
        var list: java.util.ArrayList<Article> = ArrayList()
    }

}
