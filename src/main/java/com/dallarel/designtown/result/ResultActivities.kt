/*
 * Response carrying a count and an Activities list inside Data; data stays null until set.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Activities

class ResultActivities : Result(){

    var data: Data? = null

    class Data{
        var count:Int = 0
        var list: java.util.ArrayList<Activities> = ArrayList()
    }
}
