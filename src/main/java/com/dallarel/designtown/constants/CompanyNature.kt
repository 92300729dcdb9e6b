/*
 * Lists company economic-nature types, each with an id from 1 to 11 in declaration order and a
 * Chinese display name.
 */
package com.dallarel.designtown.constants

//企业经济性质
enum class CompanyNature (var id:Int, var natureName:String){
    NATURE_1(1,"有限责任公司"),
    NATURE_2(2,"股份有限公司"),
    NATURE_3(3,"集体所有制"),
    NATURE_4(4,"国有企业"),
    NATURE_5(5,"个人独资企业"),
    NATURE_6(6,"有限合伙"),
    NATURE_7(7,"普通合伙"),
    NATURE_8(8,"外资投资企业"),
    NATURE_9(9,"港澳台"),
    NATURE_10(10,"联营企业"),
    NATURE_11(11,"私营企业")
}
