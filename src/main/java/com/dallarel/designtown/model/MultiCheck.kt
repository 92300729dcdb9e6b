/*
 * Pairs an id with checked strings kept sorted and free of duplicates.
 */
package com.dallarel.designtown.model

import java.util.TreeSet

data class MultiCheck(var id: Long,
                      var checked: TreeSet<String>)
