/*
 * Holds a job entry's company, role and mobile number as strings.
 */
package com.dallarel.designtown.model

import com.google.gson.annotations.SerializedName

data class JobInfo(var id: Long,
                   @SerializedName("company_name") var companyName: String,
                   var job: String,
                   var mobile: String) {
    /**
     * Gives a blank instance of zero and empty strings.
     */
    constructor() : this(0, "", "", "")
}
