/*
 * Response holding a Business list that defaults to empty, not null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Business

class ResultBusinessList : Result(){

    var data: java.util.ArrayList<Business> = ArrayList()


}
