/*
 * Response whose Data holds a count, an Enterprise list and an optional FilterList made of four
 * EnterpriseFilter lists.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Enterprise
import com.dallarel.designtown.model.EnterpriseFilter

class ResultEnterpriseList : Result() {

    var data: Data? = null

    class Data{
        var count:Int = 0
        /**
         * Unlike the lists, this is nullable, so callers must check it before reading the filters.
         */
        var filterList: FilterList? = null
        var list: java.util.ArrayList<Enterprise> = ArrayList()
    }

    class FilterList{
        var yqList: java.util.ArrayList<EnterpriseFilter> = ArrayList()
        var lcList: java.util.ArrayList<EnterpriseFilter> = ArrayList()
        var lxList: java.util.ArrayList<EnterpriseFilter> = ArrayList()
        var zbList: java.util.ArrayList<EnterpriseFilter> = ArrayList()
    }

}
