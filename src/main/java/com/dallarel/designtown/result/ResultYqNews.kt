/*
 * Extends Result with a list of YqNews items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.YqNews

import java.util.ArrayList

class ResultYqNews: Result() {
    var data: ArrayList<YqNews> = ArrayList()
}
