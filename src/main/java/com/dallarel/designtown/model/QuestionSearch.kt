package com.dallarel.designtown.model

/**
 * Câu hỏi tìm kiếm Model
 */

data class QuestionSearch(var keyword: String, var categoryId: Long)
