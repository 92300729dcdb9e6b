/*
 * Holds one question and its answer; Gson maps the JSON key create_time to createTime.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class Question(var id: Long, var question: String, var answer: String, @SerializedName("create_time") var createTime: String)
