/*
 * Maps each backend endpoint to a relative path and the HTTP verb used to call it, so request code
 * can pass one enum constant instead of a path string and a method separately. The paths have no
 * host and no leading slash. Whatever builds the full URL must therefore put a base address ending
 * in a slash in front of them. Paths fall under two prefixes, pc/ and wechat/, and a single
 * feature area can use both.
 */
package com.dallarel.designtown.constants

/**
 * Both properties are var, so a constant's path or verb can be reassigned at runtime. Enum
 * constants are single shared instances, so every user of that constant sees the change for the
 * rest of the process.
 */
enum class API(var cmd:String, var httpMethod: HttpMethod){
    /**
     * None of the entries uses POST_JSON: writes use plain POST and reads use GET.
     */
    SEND_SMS_CODE("pc/account/sendSmsCode", HttpMethod.GET),
    SEND_LOGIN_SMS_CODE("pc/account/sendLoginSmsCode",HttpMethod.GET),
    SEND_EMAIL_CODE("pc/account/sendEmailCode", HttpMethod.GET),
    ORDINARY_MOBILE_REGISTER("pc/account/ordinaryMobileRegister", HttpMethod.POST),
    ORDINARY_EMAIL_REGISTER("pc/account/ordinaryRegister", HttpMethod.POST),
    BUSINESS_USER_REGISTER("pc/account/businessUserRegister", HttpMethod.POST),
    LOGIN("pc/account/login", HttpMethod.POST),
    MOBILE_LOGIN("pc/account/mobileLogin", HttpMethod.POST),
    RESET_PASSWORD("pc/account/resetPassword", HttpMethod.POST),
    /**
     * These profile calls sit under wechat/, while nearby account calls such as GET_USER_INFO sit
     * under pc/. Keep each prefix exactly as written when moving or copying entries.
     */
    GET_INFO("wechat/user/getInfo",HttpMethod.GET),
    SAVE_INFO("wechat/user/saveInfo",HttpMethod.POST),
    GET_QUESTION_LIST("pc/user/getQuestionList", HttpMethod.GET),
    GET_ACTIVITY_LIST("pc/user/getActivityList", HttpMethod.GET),
    GET_USER_INFO("pc/user/getUserInfo", HttpMethod.GET),
    USER_EDIT("pc/user/userEdit", HttpMethod.POST),
    SAVE_CONFIG_INFO("pc/user/saveConfigInfo", HttpMethod.POST),
    FEEDBACK("pc/user/feedback", HttpMethod.POST),
    CHANGE_PASSWORD("wechat/user/changePassword", HttpMethod.POST),
    USER_CHANGE_MOBILE("wechat/user/changeMobile", HttpMethod.POST),
    USER_CHANGE_EMAIL("wechat/user/changeEmail",HttpMethod.POST),
    SPECIAL_COLUMN_GET_SLIDE_LIST("pc/special_column/getSlideList", HttpMethod.GET),
    INDEX_YQ_NEWS("pc/index/yqNews", HttpMethod.GET),
    INDEX_YQ_NEWS_DETAIL("pc/index/yqNewsDetail", HttpMethod.GET),
    INDEX_LATEST_POLICY_ARTICLE_LIST("pc/index/latestPolicyArticleList", HttpMethod.GET),
    INDEX_LATEST_DECLARE_ARTICLE_LIST("pc/index/latestDeclareArticleList", HttpMethod.GET),
    GET_ZCTJ_ARTICLE_DETAIL("pc/policy/getZctjArticleDetail", HttpMethod.GET),
    GET_ZCTJ_CHILD_CATEGORY("pc/policy/getZctjChildCategory", HttpMethod.GET),
    GET_ZCTJ_SEARCH_ARTICLE_LIST("pc/policy/getZctjSearchArticleList", HttpMethod.GET),
    SEARCH_KEYWORDS("pc/search/keywords", HttpMethod.GET),
    SEARCH_GET_FILTER("pc/search/getFilter", HttpMethod.GET),
    SEARCH_LIST("pc/search/search", HttpMethod.GET),
    POLICY_GET_ZCHB_FIRST("pc/policy/getZchbFirst", HttpMethod.GET),
    POLICY_GET_ZCHB_ARTICLE_DETAIL("pc/policy/getZchbArticleDetail", HttpMethod.GET),
    GET_SERVICE_CATEGORY_ARTICLE_LIST("pc/policy/getServiceCategoryArticleList", HttpMethod.GET),
    GET_SERVICE_ARTICLE_DETAIL("pc/policy/getServiceArticleDetail", HttpMethod.GET),
    WECHAT_SERVICE_LIST_ALL("wechat/service/listAll",HttpMethod.GET),
    WECHAT_SERVICE_CATEGORY_LIST("wechat/service/categoryList",HttpMethod.GET),
    WECHAT_SERVICE_SEARCH("wechat/service/search", HttpMethod.GET),
    WECHAT_SERVICE_CREATE("wechat/service/create",HttpMethod.POST),
    SPECIAL_COLUMN_GET_ARTICLE_LIST("pc/special_column/getArticleList", HttpMethod.GET),
    SPECIAL_COLUMN_LIST("pc/special_column/list", HttpMethod.GET),
    SPECIAL_COLUMN_GET_ARTICLE_DETAIL("pc/special_column/getArticleDetail", HttpMethod.GET),
    USER_GET_EP_LIST("pc/user/getEpList", HttpMethod.GET),
    USER_GET_EP_DETAIL("pc/user/getEpDetail", HttpMethod.GET),
    ACTIVITY_GET_CATEGORY_LIST("pc/activity/getCategoryList", HttpMethod.GET),
    ACTIVITY_LIST("pc/activity/list", HttpMethod.GET),
    ACTIVITY_DETAIL("pc/activity/detail", HttpMethod.GET),
    ACTIVITY_SIGNUP("wechat/activity/signUp",HttpMethod.POST),
    DECLARE_ARTICLE_GET_CATEGORY_LIST("pc/declare_article/getCategoryList",HttpMethod.GET),
    DECLARE_ARTICLE_DEFAULT_LIST("wechat/declare_article/defaultList", HttpMethod.GET),
    DECLARE_ARTICLE_DETAIL("pc/declare_article/detail", HttpMethod.GET),
    DECLARE_ARTICLE_PERENNIAL_LIST("wechat/declare_article/perennialList", HttpMethod.GET),
    BUSINESS_GET_SW_BUSINESS_CATEGORY_LIST("wechat/sw_business/getSwBusinessCategoryList", HttpMethod.GET),
    BUSINESS_GET_SW_BUSINESS_LIST("wechat/sw_business/getSwBusinessList",HttpMethod.GET),
    /**
     * COMMON_UPLOAD is the last constant and has no trailing comma or semicolon, so a new entry
     * added after it needs a comma on this line.
     */
    COMMON_UPLOAD("pc/account/upload", HttpMethod.POST)
}
