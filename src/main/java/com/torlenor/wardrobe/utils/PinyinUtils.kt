/*
 * Converts Chinese text to lowercase, toneless pinyin with pinyin4j, either as separated syllables
 * or as initials, for uses such as search keys. Only characters in U+4E00–U+9FA5 are looked up,
 * and the first reading of a polyphonic character is used. Other letters and digits pass through
 * lowercased, and every remaining character is dropped. Both converters return the original input
 * when the result is empty or conversion throws, logging the failure through Logger.
 */
package com.torlenor.wardrobe.utils

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object PinyinUtils {
    
    /**
     * This shared format gives lowercase output, no tone marks, and ü written as "v".
     */
    private val pinyinFormat = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    fun toPinyin(chinese: String?, separator: String = " "): String {
        if (chinese.isNullOrBlank()) return ""
        
        return try {
            val pinyin = StringBuilder()
            chinese.toCharArray().forEachIndexed { index, char ->
                if (char.toString().matches(Regex("[\\u4E00-\\u9FA5]"))) {
                    val pinyinArray = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(char, pinyinFormat)
                    if (pinyinArray != null && pinyinArray.isNotEmpty()) {
                        pinyin.append(pinyinArray[0])
                    } else {
                        pinyin.append(char)
                    }
                } else if (char.isLetterOrDigit()) {
                    pinyin.append(char.lowercaseChar())
                }
                
                // A separator follows every character except the last, including characters that
                // were dropped. Example: "白 T恤" with " " builds "bai  t xu", which is collapsed
                // below.
                if (index < chinese.length - 1 && separator.isNotEmpty()) {
                    pinyin.append(separator)
                }
            }
            
            // Runs of separators are collapsed and the ends trimmed. If nothing is left, the input
            // is returned: "!!!" becomes "" and so yields "!!!".
            pinyin.toString()
                .replace(Regex(separator + "+"), separator)
                .trim { it in separator.toCharArray() }
                .takeIf { it.isNotEmpty() } ?: chinese
        } catch (e: Exception) {
            Logger.w("PinyinUtils", "转换拼音失败: $chinese", e)
            chinese
        }
    }

    /**
     * Example: "白色T恤" gives "bstx" and "2号" gives "2h". Spaces and punctuation are dropped.
     */
    fun toPinyinInitials(chinese: String?): String {
        if (chinese.isNullOrBlank()) return ""
        
        return try {
            val initials = StringBuilder()
            chinese.toCharArray().forEach { char ->
                if (char.toString().matches(Regex("[\\u4E00-\\u9FA5]"))) {
                    val pinyinArray = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(char, pinyinFormat)
                    if (pinyinArray != null && pinyinArray.isNotEmpty()) {
                        initials.append(pinyinArray[0].first())
                    } else {
                        // A Han character has no case, so this appends the character itself when
                        // pinyin4j gives no reading.
                        initials.append(char.lowercaseChar())
                    }
                } else if (char.isLetter()) {
                    initials.append(char.lowercaseChar())
                } else if (char.isDigit()) {
                    initials.append(char)
                }
            }
            initials.toString().takeIf { it.isNotEmpty() } ?: chinese
        } catch (e: Exception) {
            Logger.w("PinyinUtils", "转换拼音首字母失败: $chinese", e)
            chinese
        }
    }

    fun containsChinese(text: String?): Boolean {
        // True when at least one character falls in the same U+4E00–U+9FA5 range that the
        // converters look up.
        return !text.isNullOrBlank() && text.matches(Regex(".*[\\u4E00-\\u9FA5].*"))
    }
}
