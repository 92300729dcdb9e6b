/*
 * Response whose data holds one DeclareDetail, or null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.DeclareDetail

class ResultDeclareDetail : Result() {

    var data: DeclareDetail? = null

}
