/*
 * Extends Result with a list of Question items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Question

import java.util.ArrayList

class ResultQuestionList: Result() {
    var data: ArrayList<Question> = ArrayList()
}
