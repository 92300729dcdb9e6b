/*
 * Base for response wrappers; isSuccess and isLoginInvalid compare the stored code with
 * ResponseCode values.
 */
package com.dallarel.designtown.result

import com.dallarel.designtown.constants.ResponseCode

open class Result {

    private var code:Int = 0
    var msg:String = ""

    val isSuccess:Boolean
        get() = code == ResponseCode.SUCCESS.code

    val isLoginInvalid:Boolean
        get() = code == ResponseCode.ERROR_102.code
}
