/*
 * Response holding a DeclareCategory list that defaults to empty, not null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.DeclareCategory

class ResultDeclareCategoryList : Result() {

    var data: ArrayList<DeclareCategory> = java.util.ArrayList()

}
