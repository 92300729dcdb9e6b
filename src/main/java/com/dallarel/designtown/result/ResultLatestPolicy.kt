/*
 * Extends Result with a list of Policy items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Policy

import java.util.ArrayList

class ResultLatestPolicy: Result() {
    var data: ArrayList<Policy> = ArrayList()
}
