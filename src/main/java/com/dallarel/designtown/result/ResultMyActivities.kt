/*
 * Extends Result with an optional data block holding an Int count and a list of MyActivities,
 * which starts empty.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.MyActivities

import java.util.ArrayList

class ResultMyActivities: Result() {

    class Data {
        var count = 0
        var list: ArrayList<MyActivities> = ArrayList()
    }

    var data: Data? = null
}
