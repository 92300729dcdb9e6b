/*
 * Extends Result with a single optional HighTechDetail as its data, null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.HighTechDetail

class ResultHighTechDetail: Result() {
    var data: HighTechDetail? = null
}
