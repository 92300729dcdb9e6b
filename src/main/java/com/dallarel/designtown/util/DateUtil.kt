package com.dallarel.designtown.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date <-> text with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd" or "yyyy年MM月dd日".
 */
object DateUtil {

    fun dateToString(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Null when the text does not match the pattern.
     */
    fun stringToDate(text: String, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text)
    } catch (e: ParseException) {
        null
    }
}
