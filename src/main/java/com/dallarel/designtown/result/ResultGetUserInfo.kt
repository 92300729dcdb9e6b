/*
 * Extends Result with an optional data block that holds registration info, two Long ids and two
 * lists.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.CheckOption
import com.dallarel.designtown.model.NeedsInfo
import com.dallarel.designtown.model.RegisterInfo

import java.util.ArrayList

class ResultGetUserInfo: Result() {

    class Data {
        var registerInfo: RegisterInfo? = null
        var needsPid: Long = 0
        var pid: Long = 0
        /**
         * Both lists start empty rather than null, and the ids default to 0.
         */
        var companyInfo: ArrayList<CheckOption> = ArrayList()
        var needsInfo: ArrayList<NeedsInfo> = ArrayList()
    }

    var data: Data? = null

}
