/*
 * Response whose data holds one EnterpriseDetail, or null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.EnterpriseDetail

class ResultEnterpriseDetail : Result() {

    var data: EnterpriseDetail? = null

}
