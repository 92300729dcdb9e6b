/*
 * Response holding a Banner list that defaults to empty, not null.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.model.Banner

class ResultBanner : Result() {

    var data: java.util.ArrayList<Banner> = ArrayList()

}
