/*
 * Pairs a named need with its CheckOption children, held in a mutable ArrayList.
 */
package com.dallarel.designtown.model

data class NeedsInfo(
    var id: Long,
    var name: String,
    var children: ArrayList<CheckOption>
)
