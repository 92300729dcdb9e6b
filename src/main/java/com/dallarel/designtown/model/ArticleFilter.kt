/*
 * Pairs a Long id with a name, with value equality from being a data class.
 */
package com.dallarel.designtown.model

data class ArticleFilter(
    var id: Long,
    var name: String
)
