package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utility for parsing user-entered strings (category, color, tags)
 * into typed values.
 */
@Singleton
class ItemDetailDataParser @Inject constructor(
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao
) {
    /**
     * Parse "大类-小类" category text and return (classID, subClassID).
     * Returns (0, 0) for blank or unparseable input.
     *
     * Format examples:
     *  - "上衣-T恤"   → name = "上衣", subClassName = "T恤"
     *  - "上衣"       → name = "上衣", no subclass
     *  - "早餐"       → name = "早餐", no subclass (one segment)
     */
    suspend fun parseCategoryText(
        categoryText: String?
    ): Pair<Long, Long> = withContext(Dispatchers.IO) {
        if (categoryText.isNullOrBlank()) return@withContext Pair(0L, 0L)

        try {
            // A hyphen inside a name also splits, so "A-B-C" gives three parts and lands in the
            // else branch.
            val parts = categoryText.split("-").map { it.trim() }
            when (parts.size) {
                1 -> {
                    val classModel = classDao.getByName(parts[0], CLASS_TYPE_SERVICE)
                    Pair(classModel?.ID ?: 0L, 0L)
                }
                2 -> {
                    val className = parts[0]
                    val subClassName = parts[1]
                    val classModel = classDao.getByName(className, CLASS_TYPE_SERVICE)
                        ?: return@withContext Pair(0L, 0L)
                    val subclasses = subClassDao.getByClassID(classModel.ID)
                    // An unknown subclass still keeps the matched class ID, giving (classID, 0).
                    val subId = subclasses.find { it.name == subClassName }?.ID ?: 0L
                    Pair(classModel.ID, subId)
                }
                else -> {
                    Logger.w(TAG, "分类格式不正确: '$categoryText'")
                    Pair(0L, 0L)
                }
            }
        } catch (e: Exception) {
            // Any DAO failure is swallowed and reported as the same (0, 0) as blank input.
            Logger.e(TAG, "分类解析失败: '$categoryText'", e)
            Pair(0L, 0L)
        }
    }

    /**
     * Parse comma-separated hex colors, e.g. "#000000,#FFFFFF" → ["#000000", "#FFFFFF"]
     */
    fun parseColorHex(colorHex: String?): List<String> {
        if (colorHex.isNullOrBlank()) return emptyList()
        // Empty segments are dropped, e.g. "#000000,,#FFFFFF" gives two entries.
        return colorHex.split(",")
            .map(String::trim)
            .filter(String::isNotBlank)
    }

    /**
     * Parse comma-separated ID values, e.g. "1,2,3" → [1, 2, 3L]
     */
    fun parseTagText(tagText: String?): List<Long> {
        if (tagText.isNullOrBlank()) return emptyList()

        // Reject text that contains digits mixed with other non-separator chars
        val cleaned = tagText.toString().replace(" ", "").replace(",", "")
        // After spaces and commas are removed, any letter, sign or other character rejects the
        // whole text, e.g. "1,a" gives [] rather than [1].
        if (cleaned.isNotEmpty() && cleaned.all { it.isDigit() }) {
            // Pure numeric string — fall through to ID parsing
        } else if (cleaned.isNotEmpty()) {
            return emptyList()
        }

        // Empty segments and zero are dropped, so "1,,0,3" gives [1, 3].
        return tagText
            .split(",")
            .map(String::trim)
            .mapNotNull { it.toLongOrNull() }
            .filter { it > 0L }
    }

    companion object {
        private const val TAG = "ItemDetailDataParser"
        private const val CLASS_TYPE_SERVICE = 1L
    }
}
