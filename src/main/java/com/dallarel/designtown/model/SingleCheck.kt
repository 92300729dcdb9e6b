/*
 * Pairs a numeric id with a checked value held as a string.
 */
package com.dallarel.designtown.model

data class SingleCheck(
        var id:Long,
        var checked:String
)
