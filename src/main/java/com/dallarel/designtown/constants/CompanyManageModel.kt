/*
 * Pairs each business management model with an id from 1 to 6 and a Chinese label.
 */
package com.dallarel.designtown.constants

enum class CompanyManageModel(var id:Int, var modelName:String) {
    MODEL_1(1, "连锁"),
    MODEL_2(2, "总代"),
    MODEL_3(3, "第三方"),
    MODEL_4(4, "驻办"),
    MODEL_5(5, "批零"),
    MODEL_6(6, "其他")
}
