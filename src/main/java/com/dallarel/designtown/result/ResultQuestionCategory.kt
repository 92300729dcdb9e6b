/*
 * Extends Result with a list of QuestionCategory items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.QuestionCategory

import java.util.ArrayList

class ResultQuestionCategory: Result() {
    var data: ArrayList<QuestionCategory> = ArrayList()
}
