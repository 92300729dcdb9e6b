package com.dallarel.designtown.result

import com.dallarel.designtown.constants.ResponseCode

open class Result {

    /**
     * Private, so callers test it only through isSuccess and isLoginInvalid.
     */
    private var code:Int = 0
    var msg:String = ""

    fun isSuccess():Boolean{
        return code == ResponseCode.SUCCESS.code
    }

    fun isLoginInvalid():Boolean{
        return code == ResponseCode.ERROR_102.code
    }
}
