/*
 * Maps server status codes to Chinese messages, 1 for success and 401 for an expired login;
 * getNameByCode returns null for any other code.
 */
package com.dallarel.designtown.constants

enum class ResponseCode(var cName:String, var code:Int) {
    SUCCESS("操作成功",1),
    ERROR_102("登录失效",401);

    companion object{
        fun getNameByCode(code:Int):String?{
            for (c in values()){
                if (c.code == code){
                    return c.cName
                }
            }
            return null
        }
    }
}
