/*
 * Holds a category's id, name and description as mutable fields.
 */
package com.dallarel.designtown.model

data class QuestionCategory(var id: Long, var name: String, var description: String)
