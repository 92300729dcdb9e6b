/*
 * Extends Result with a list of HighTech items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.HighTech

import java.util.ArrayList

class ResultHighTechList: Result() {
    var data: ArrayList<HighTech> = ArrayList()
}
