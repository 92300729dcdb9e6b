/*
 * Extends Result with a plain list of String keywords as data, starting empty.
 */
package com.dallarel.designtown.result

import java.util.ArrayList

class ResultSearchKeywords: Result() {
    var data: ArrayList<String> = ArrayList()
}
