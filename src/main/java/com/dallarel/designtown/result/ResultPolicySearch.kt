/*
 * Extends Result with an optional data block holding an Int count and a list of PolicySearch
 * items, starting empty.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.PolicySearch

import java.util.ArrayList

class ResultPolicySearch: Result() {

    class Data {
        var count = 0
        var list: ArrayList<PolicySearch> = ArrayList()
    }

    var data: Data? = null
}
