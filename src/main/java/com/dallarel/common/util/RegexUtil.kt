/*
 * Validates mobile numbers and e-mail addresses against fixed patterns; null never matches.
 */
package com.dallarel.common.util

object RegexUtil {

    private val MOBILE = Regex("^1\\d{10}$")
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /** A mainland mobile number: 11 digits starting with 1. */
    fun checkMobile(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)

    fun checkEmail(email: String?): Boolean = email != null && EMAIL.matches(email)
}
