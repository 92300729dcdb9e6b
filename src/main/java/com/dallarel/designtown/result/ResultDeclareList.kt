/*
 * Response whose Data pairs a count with a Declare list, which is empty by default.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Declare

class ResultDeclareList : Result() {

    var data: Data? = null
    
    class Data{
        var count:Int = 0
        var list: java.util.ArrayList<Declare> = ArrayList()
    }

}
