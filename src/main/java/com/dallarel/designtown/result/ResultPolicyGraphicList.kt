/*
 * Extends Result with an optional data block of an Int count and a list of PolicyGraphic items
 * starting empty.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.PolicyGraphic

import java.util.ArrayList

class ResultPolicyGraphicList: Result() {
    class Data {
        var count: Int = 0
        var list: ArrayList<PolicyGraphic> = ArrayList()
    }

    var data: Data? = null
}
