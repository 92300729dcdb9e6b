package com.dallarel.common.util

import java.util.Locale

object NumberParser {
    private var TAG = "NumberParser"

    /**
     * Returns 0 for text that is not a Long, for example "12a" or "", after logging the error.
     */
    fun parseLong(s: String): Long {
        var result = 0L
        try {
            result = s.toLong()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }
        return result
    }

    /**
     * Same as parseLong(s), but with the caller's fallback instead of 0.
     */
    fun parseLong(s: String, defaultValue: Long): Long {
        return try {
            s.toLong()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
            defaultValue
        }
    }

    fun parseInt(s: String): Int {
        var result = 0
        try {
            result = s.toInt()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }
        return result
    }

    fun parseInt(s: String, defaultValue: Int): Int {
        return try {
            s.toInt()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
            defaultValue
        }
    }

    /**
     * 将 String 转变成 double 类型
     *
     * @param s 要转变的字符串
     */
    fun parseDouble(s: String): Double {
        // Returns 0.0 on failure; "1e3" parses to 1000.0.
        var result = 0.0
        try {
            result = s.toDouble()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }
        return result
    }

    /**
     * 将 String 转变成 double 类型
     *
     * @param s 要转变的字符串
     */
    fun parseDouble(s: String, defaultValue: Double): Double {
        return try {
            s.toDouble()
        } catch (e: Exception) {
            L.e(TAG, e.toString())
            defaultValue
        }
    }

    /**
     * @param f 要格式化的数字
     * @param m 小数位数
     */
    fun NumberFormat(f: Float, m: Int): String {
        // Uses the default locale, so 1.5f with m = 2 gives "1.50" or "1,50" depending on the
        // device; a negative m throws.
        return String.format("%." + m + "f", f)
    }

    /**
     * @param f 数据
     * @param m 小数位数
     */
    fun NumberFormatFloat(f: Float, m: Int): Float {
        // Locale-independent format so the decimal separator can always be parsed back
        return String.format(Locale.ROOT, "%." + m + "f", f).toFloat()
    }
}
