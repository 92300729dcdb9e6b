/*
 * Holds string key names in one object so that the code writing a value and the code reading it
 * back use the same text. Every key is a var, so reassigning one at runtime changes it for all
 * callers.
 */
package com.dallarel.designtown.constants

object Key {
    var SP_USER_INFO = "sp_user_info"

    /* 登录 */
    var LAST_LOGIN_ACCOUNT = "last_login_account"
    /* 修改密码 */
    var MODIFY_PWD = "modify_pwd"
    var FEEDBACK_TITLE = "feedback_title"
    var IMAGE_ADD_URL = "image_add_url"
    var SELECT_PHOTO_CODE = "select_photo_code"
    var SELECT_FOLDER_PATH = "select_folder_path"
    var SELECT_PHOTO_PATH = "select_photo_path"
    var ACTIVITY_ID = "activity_id"
    var ACTIVITY_DETAIL = "activity_detail"
    var ARTICLE_ID = "article_id"
    var ARTICLE_TYPE = "article_type"
    var AB_TITLE = "ab_title"
    var STATUS = "status"
    var WEB_TITLE = "web_title"
    var WEB_URL = "web_url"
    var CATEGORY_ID = "category_id"
    var KEYWORD = "keyword"
    var REGISTER_INFO = "register_info"

}
