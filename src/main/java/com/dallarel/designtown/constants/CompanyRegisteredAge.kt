/*
 * Groups company registration age into ranges with ids 1 to 6 and Chinese labels.
 */
package com.dallarel.designtown.constants

//企业注册时间
enum class CompanyRegisteredAge(var id:Int, var ageName:String) {
    AGE_1(1,"1年内"),
    AGE_2(2,"1年到2年"),
    AGE_3(3,"2年到3年"),
    AGE_4(4,"3年到5年"),
    AGE_5(5,"5年到10年"),
    AGE_6(6,"10年以上"),

}
