/*
 * Extends Result with a list of Declare items as data, starting empty rather than null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Declare

import java.util.ArrayList

class ResultLatestDeclare: Result() {
    var data: ArrayList<Declare> = ArrayList()
}
