/*
 * Pairs an integer cnt with a keyword string as mutable fields.
 */
package com.dallarel.designtown.model

data class QuestionListSearchEvent(var cnt: Int, var keyword: String)
