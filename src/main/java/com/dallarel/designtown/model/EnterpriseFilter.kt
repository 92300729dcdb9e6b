/*
 * Mutable record of an id, name and description, compared by value.
 */
package com.dallarel.designtown.model

data class EnterpriseFilter(var id: Long,
                            var name: String,
                            var description: String)
