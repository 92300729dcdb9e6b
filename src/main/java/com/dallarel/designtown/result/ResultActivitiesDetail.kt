/*
 * Response whose data holds one ActivitiesDetail, or null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.ActivitiesDetail

class ResultActivitiesDetail : Result() {

    var data: ActivitiesDetail? =null

}
