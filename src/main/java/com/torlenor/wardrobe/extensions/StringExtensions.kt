/*
 * Adds null-tolerant, formatting, masking, validation and parsing helpers on String. Each function
 * works on its receiver alone and shares no state. The masking functions run the validators first,
 * and orDefault relies on the trimming isNullOrEmpty defined here.
 */
package com.torlenor.wardrobe.extensions

import android.util.Patterns
import java.util.Locale
import java.util.regex.Pattern

/**
 * 检查字符串是否为null或仅含空白
 */
fun String?.isNullOrEmpty(): Boolean {
    // Trimming first means a string of only spaces counts as empty, so "  " gives true.
    return this == null || this.trim().isEmpty()
}

/**
 * 检查字符串是否不为空
 */
fun String?.isNotNullOrEmpty(): Boolean {
    return !isNullOrEmpty()
}

/**
 * 安全获取字符串，如果为null则返回空字符串
 */
fun String?.orEmpty(): String {
    return this ?: ""
}

/**
 * 安全获取字符串，如果为null或空白则返回默认值
 */
fun String?.orDefault(default: String): String {
    // Uses the trimming check above, so "  " returns default; the !! is reached only after that
    // check found the value non-null.
    return if (this.isNullOrEmpty()) default else this!!
}

/**
 * 截取字符串，超过指定长度添加省略号
 */
fun String.truncate(maxLength: Int, suffix: String = "..."): String {
    if (length <= maxLength) return this
    // The suffix counts toward maxLength, so "abcdefgh".truncate(5) keeps 2 characters and gives
    // "ab...".
    return substring(0, maxLength - suffix.length) + suffix
}

/**
 * 移除字符串中的所有空白字符
 */
fun String.removeAllWhitespace(): String {
    return this.replace(Regex("\\s+"), "")
}

/**
 * 首字母大写
 */
fun String.capitalizeFirst(): String {
    // The rest of the string is lowercased, so "hELLO" becomes "Hello".
    return if (isEmpty()) this else substring(0, 1).uppercase(Locale.ROOT) + substring(1).lowercase(Locale.ROOT)
}

/**
 * 每个单词首字母大写
 */
fun String.capitalizeWords(): String {
    // Splits on single spaces only, so repeated spaces give empty words that pass through
    // unchanged.
    return split(" ").joinToString(" ") { it.capitalizeFirst() }
}

/**
 * 检查是否为有效的邮箱格式
 */
fun String.isValidEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * 检查是否为有效的手机号格式（中国大陆）
 */
fun String.isValidPhone(): Boolean {
    return Pattern.matches("^1[3-9]\\d{9}\$", this)
}

/**
 * 检查是否为有效的身份证号格式
 */
fun String.isValidIdCard(): Boolean {
    return Pattern.matches("^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]\$", this)
}

/**
 * 将手机号中间4位替换为*
 */
fun String.maskPhone(): String {
    // Keeps the first three and last four digits, so 13812345678 becomes 138****5678.
    return if (this.length == 11 && isValidPhone()) {
        this.substring(0, 3) + "****" + this.substring(7)
    } else {
        this
    }
}

/**
 * 将邮箱用户名部分替换为*
 */
fun String.maskEmail(): String {
    if (!isValidEmail()) return this
    
    // A string that passed the email check contains an @, and the domain part keeps that @.
    val atIndex = indexOf("@")
    val username = substring(0, atIndex)
    val domain = substring(atIndex)
    
    return when {
        username.length <= 2 -> username.first() + "*" + domain
        username.length <= 4 -> username.substring(0, 2) + "**" + domain
        else -> username.substring(0, 3) + "***" + domain
    }
}

/**
 * 安全转换为整数
 */
fun String.toIntOrDefault(defaultValue: Int = 0): Int {
    return try {
        // Out-of-range text such as "99999999999" also throws NumberFormatException and yields the
        // default.
        this.toInt()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}

/**
 * 安全转换为长整数
 */
fun String.toLongOrDefault(defaultValue: Long = 0L): Long {
    return try {
        this.toLong()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}

/**
 * 安全转换为浮点数
 */
fun String.toFloatOrDefault(defaultValue: Float = 0f): Float {
    return try {
        this.toFloat()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}

/**
 * 安全转换为双精度浮点数
 */
fun String.toDoubleOrDefault(defaultValue: Double = 0.0): Double {
    return try {
        this.toDouble()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}

/**
 * 检查字符串是否只包含数字
 */
fun String.isNumeric(): Boolean {
    // The empty string does not match \d+ and returns false.
    return this.matches(Regex("\\d+"))
}

/**
 * 检查字符串是否只包含字母
 */
fun String.isAlpha(): Boolean {
    return this.matches(Regex("[a-zA-Z]+"))
}

/**
 * 检查字符串是否只包含字母和数字
 */
fun String.isAlphaNumeric(): Boolean {
    return this.matches(Regex("[a-zA-Z0-9]+"))
}

/**
 * 反转字符串
 */
fun String.reverse(): String {
    return this.reversed()
}

/**
 * 计算字符串在UTF-8编码下的字节长度
 */
fun String.byteLength(): Int {
    // Counts bytes, not characters; a CJK character such as 中 adds 3.
    return this.toByteArray(Charsets.UTF_8).size
}

/**
 * 安全的子字符串获取
 */
fun String.safeSubstring(startIndex: Int, endIndex: Int = this.length): String {
    // Both ends are clamped into 0..length, and the end is kept at or after the start, so (5, 2)
    // on "abc" returns "" instead of throwing.
    val safeStart = startIndex.coerceAtLeast(0).coerceAtMost(length)
    val safeEnd = endIndex.coerceAtLeast(safeStart).coerceAtMost(length)
    return substring(safeStart, safeEnd)
}
