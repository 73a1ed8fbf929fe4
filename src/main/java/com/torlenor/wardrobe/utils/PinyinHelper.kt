/*
 * Produces Latin spellings and A–Z index letters for text, for alphabetic grouping. On Android Q
 * and later, toPinyin uses the ICU Han-Latin transliterator. On earlier versions it uses a small
 * table that looks only at the first character. Tone marks are then folded to plain vowels, with ü
 * written as v. getFirstLetter and getIndexChar build on toPinyin to give one uppercase letter or
 * "#", matching the buckets that getAllIndexChars lists.
 */
package com.torlenor.wardrobe.utils

import android.icu.text.Transliterator
import android.os.Build

object PinyinHelper {
    
    /**
     * Built once on first access. It is null below Q, or when the ICU id cannot be created, and
     * then toPinyin falls back to the table.
     */
    private val transliterator: Transliterator? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Transliterator.getInstance("Han-Latin")
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }
    
    fun toPinyin(text: String?): String {
        if (text.isNullOrBlank()) return ""
        
        return try {
            val pinyin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && transliterator != null) {
                transliterator!!.transliterate(text)
            } else {
                convertToSimplePinyin(text)
            }
            // Example: "lǜ" becomes "lv" and "zhōng" becomes "zhong". Any character outside this
            // class passes through untouched.
            pinyin.replace(Regex("[āáǎàēéěèīíǐìōóǒòūúǔùüǖǘǚǜ]")) {
                when (it.value) {
                    "ā", "á", "ǎ", "à" -> "a"
                    "ē", "é", "ě", "è" -> "e"
                    "ī", "í", "ǐ", "ì" -> "i"
                    "ō", "ó", "ǒ", "ò" -> "o"
                    "ū", "ú", "ǔ", "ù" -> "u"
                    "ü", "ǖ", "ǘ", "ǚ", "ǜ" -> "v"
                    else -> it.value
                }
            }.trim()
        } catch (e: Exception) {
            // On failure, the raw text comes back untrimmed and with any tone marks.
            text
        }
    }
    
    /**
     * Only the first character matters. Text starting with an ASCII character is returned whole
     * and unchanged. Otherwise only that character is mapped, for example "外套" gives "wai" and
     * "裤子" gives "#".
     */
    private fun convertToSimplePinyin(text: String): String {
        if (text.isEmpty()) return ""
        
        val firstChar = text.first()
        
        return if (firstChar.code < 128) {
            text
        } else {
            getSimpleMapping(firstChar) ?: "#"
        }
    }
    
    /**
     * Several characters share a reading: 九 and 旧 both give "jiu", and 一 and 衣 both give "yi".
     */
    private fun getSimpleMapping(char: Char): String? {
        return when (char) {
            '一', '衣' -> "yi"
            '二', '尔' -> "er"
            '三', '衫' -> "san"
            '四', '丝' -> "si"
            '五', '物' -> "wu"
            '六', '绿' -> "liu"
            '七', '漆' -> "qi"
            '八', '白' -> "ba"
            '九', '酒' -> "jiu"
            '十', '时' -> "shi"
            '上' -> "shang"
            '下', '夏' -> "xia"
            '外' -> "wai"
            '内' -> "nei"
            '新' -> "xin"
            '旧' -> "jiu"
            else -> null
        }
    }
    
    /**
     * An ASCII first letter skips conversion. Example: "衬衫" on Q and later becomes "chen shan" and
     * then "C". Below Q, 衬 is not in the table, so it becomes "#".
     */
    fun getFirstLetter(text: String?): String {
        if (text.isNullOrBlank()) return "#"
        
        val firstChar = text.first()
        
        return if (firstChar.isLetter() && firstChar.code < 128) {
            firstChar.toString().uppercase()
        } else {
            val pinyin = toPinyin(text)
            if (pinyin.isBlank()) {
                "#"
            } else {
                val first = pinyin.first()
                if (first.isLetter()) {
                    first.toString().uppercase()
                } else {
                    "#"
                }
            }
        }
    }
    
    /**
     * Besides ideograph blocks, this also returns true for general punctuation, CJK symbols and
     * full/half-width forms. So a curly quote counts, and containsChinese would report it.
     */
    fun isChineseChar(char: Char): Boolean {
        val ub = Character.UnicodeBlock.of(char)
        return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                ub === Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
    }
    
    fun containsChinese(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return text.any { isChineseChar(it) }
    }
    
    /**
     * getFirstLetter can return a non-ASCII uppercase letter, for example when the text starts
     * with one the transliterator leaves alone. This filter turns anything outside A–Z into "#".
     */
    fun getIndexChar(text: String?): String {
        val firstChar = getFirstLetter(text)
        return when {
            firstChar.matches(Regex("[A-Z]")) -> firstChar
            else -> "#"
        }
    }
    
    fun getAllIndexChars(): List<String> {
        // 27 buckets in all, A to Z followed by "#", so "#" sorts last.
        return ('A'..'Z').map { it.toString() } + "#"
    }
}
