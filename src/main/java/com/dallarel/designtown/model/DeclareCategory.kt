/*
 * Mutable data holder pairing a declare category id with its name and description.
 */
package com.dallarel.designtown.model

data class DeclareCategory(var id : Long , var name : String, var description : String)
