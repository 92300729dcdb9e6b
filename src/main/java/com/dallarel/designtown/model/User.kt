/*
 * Holds a user's profile plus session state; update copies the session fields from another User,
 * and setUserInfo copies the profile fields.
 */
package com.dallarel.designtown.model

data class User(
        var nickname:String,
        var realname:String,
        var sex:Int,
        var birthday:String,
        var jobInfo: JobInfo
){

    constructor(): this("", "", 0, "", JobInfo())
    /**
     * These are declared in the body, so data-class equals, copy and toString ignore them.
     */
    var isLogin = false
    var role:Int = 0
    var token = ""
    var exp = ""

    fun update(user: User) {
        this.isLogin = user.isLogin
        this.token = user.token
        this.exp = user.exp
        this.role = user.role
    }

    fun setUserInfo(user: User){
        this.nickname = user.nickname
        this.realname = user.realname
        this.sex = user.sex
        this.birthday = user.birthday
        this.jobInfo = user.jobInfo
    }

}
