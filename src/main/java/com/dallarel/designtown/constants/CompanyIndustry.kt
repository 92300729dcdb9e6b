/*
 * Lists industry categories, each pairing a numeric id with a Chinese display name; ids run 1 to
 * 14 in declaration order and are stored in their own field, separate from the ordinal.
 */
package com.dallarel.designtown.constants

//行业分类
enum class CompanyIndustry(var id:Int, var industryName:String) {
    INDUSTRY_1(1,"制造业"),
    INDUSTRY_2(2,"农、林、牧、渔业"),
    INDUSTRY_3(3,"采矿业"),
    INDUSTRY_4(4,"电力、燃气及水的生产和供应业"),
    INDUSTRY_5(5,"建筑业"),
    INDUSTRY_6(6,"交通运输、仓储和邮政业"),
    INDUSTRY_7(7,"信息传输、计算机服务和软件业"),
    INDUSTRY_8(8,"批发和零售业"),
    INDUSTRY_9(9,"金融业"),
    INDUSTRY_10(10,"房地产业"),
    INDUSTRY_11(11,"租赁和商务服务业"),
    INDUSTRY_12(12,"科学研究、技术服务和地质勘查业"),
    INDUSTRY_13(13,"水利、环境和公共设施管理业"),
    INDUSTRY_14(14,"居民服务和其他服务业");


}
