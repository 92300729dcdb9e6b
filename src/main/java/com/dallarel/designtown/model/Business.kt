/*
 * Mutable five-field data holder; equals, hashCode and copy come from the data class.
 */
package com.dallarel.designtown.model

data class Business(var id:Long,var title:String,var desc:String,var advice:String,var support:String)
