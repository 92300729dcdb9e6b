/*
 * Extends Result with an optional data block of an Int count and a Question list, which starts
 * empty.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Question

import java.util.ArrayList

class ResultQuestionListSec: Result() {
    class Data {
        var count: Int = 0
        var list: ArrayList<Question> = ArrayList()
    }

    var data: Data? = null
}
