/*
 * Extends Result with an optional data block pairing a User, which defaults to a fresh instance,
 * with a nullable JobInfo.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.JobInfo
import com.dallarel.designtown.model.User

class ResultGetInfo: Result() {

    class Data {
        var info: User = User()
        var jobInfo: JobInfo? = null
    }

    var data: Data? = null
}
