/*
 * Converts the comma-separated strings stored for a match into typed lists and back, checks counts
 * and name length, and builds a one-line text summary. Each parser turns null or blank input into
 * an empty list and silently drops entries it cannot read, instead of failing. The format methods
 * join with commas in the same shapes the parsers read, so values that pass a parser's filters
 * round-trip. The validators call the parsers, so they count only the entries that survive
 * filtering.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.data.model.MatchDisplayData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MatchDetailDataParser @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * 解析场合ID列表
     * 处理空值和无效ID的情况
     */
    fun parseOccasionIds(occasionIds: String?): List<Long> {
        if (occasionIds.isNullOrBlank()) {
            return emptyList()
        }
        
        // Entries are trimmed, and any that are not numbers, or are zero or negative, are dropped.
        // Duplicates are kept and order is preserved, so "3,abc, -1 ,7,3" gives [3, 7, 3].
        return occasionIds.split(",")
            .mapNotNull { idStr ->
                val id = idStr.trim().toLongOrNull()
                // 过滤无效ID（负数、0等）
                if (id != null && id > 0) id else null
            }
    }

    /**
     * 解析季节位掩码
     * 使用SeasonFilterHelper进行位掩码解析
     */
    fun parseSeasonBitMask(seasonBitMask: Long): List<String> {
        // The application context is passed on to SeasonFilterHelper, which owns the mapping from
        // mask bits to names.
        return SeasonFilterHelper.parseMaskToNames(context, seasonBitMask)
    }

    /**
     * 解析标签ID列表
     * 格式: "tagTypeID-tagID"
     * 处理空值和格式错误的情况
     */
    fun parseTagIds(tagIds: String?): List<Pair<Long, Long>> {
        if (tagIds.isNullOrBlank()) {
            return emptyList()
        }
        
        return tagIds.split(",")
            .mapNotNull { tagStr ->
                val parts = tagStr.trim().split("-")
                if (parts.size == 2) {
                    val tagTypeId = parts[0].toLongOrNull()
                    val actualTagId = parts[1].toLongOrNull()
                    
                    // 验证两个ID都有效
                    if (tagTypeId != null && actualTagId != null) {
                        Pair(tagTypeId, actualTagId)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
    }

    /**
     * 解析关联物品ID列表
     * 过滤无效ID
     */
    fun parseRelatedItemIds(itemIds: String?): List<Long> {
        if (itemIds.isNullOrBlank()) {
            return emptyList()
        }
        
        return itemIds.split(",")
            .mapNotNull { idStr ->
                val id = idStr.trim().toLongOrNull()
                // 过滤无效ID
                if (id != null && id > 0) id else null
            }
    }

    /**
     * 解析备注图片路径列表
     */
    fun parseRemarkImagePaths(imagePaths: String?): List<String> {
        if (imagePaths.isNullOrBlank()) {
            return emptyList()
        }
        
        // Paths are only trimmed and blank segments removed. A path that itself contains a comma
        // is split into two entries.
        return imagePaths.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /**
     * 解析穿着日期列表
     * 格式: "YYYY-MM-DD,YYYY-MM-DD"
     * 处理空字符串和格式错误
     */
    fun parseWearDates(dates: String?): List<String> {
        if (dates.isNullOrBlank()) {
            return emptyList()
        }
        
        return dates.split(",")
            .map { it.trim() }
            .filter { dateStr ->
                // 验证日期格式 (YYYY-MM-DD)
                dateStr.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))
            }
    }

    /**
     * 格式化ID列表为字符串
     */
    fun formatIdsToString(ids: List<Long>): String {
        return ids.joinToString(",")
    }

    /**
     * 格式化标签ID列表为字符串
     */
    fun formatTagPairsToString(tagPairs: List<Pair<Long, Long>>): String {
        // Writes each pair as "type-tag", the form parseTagIds reads back.
        return tagPairs.joinToString(",") { "${it.first}-${it.second}" }
    }

    /**
     * 格式化图片路径列表为字符串
     */
    fun formatPathsToString(paths: List<String>): String {
        return paths.joinToString(",")
    }

    /**
     * 验证搭配名称
     */
    fun isValidMatchName(name: String?): Boolean {
        // Length counts UTF-16 chars of the untrimmed name, so surrounding spaces count toward the
        // limit of 50.
        return !name.isNullOrBlank() && name.length <= 50
    }

    /**
     * 验证场合ID列表
     */
    fun isValidOccasions(occasionIds: String?): Boolean {
        if (occasionIds.isNullOrBlank()) return true // 允许空列表
        
        // Non-blank input in which every entry is invalid parses to an empty list and returns
        // false, while blank input returns true. The result must hold between 1 and 10 valid IDs.
        val ids = parseOccasionIds(occasionIds)
        // 至少包含一个有效的场合ID
        return ids.isNotEmpty() && ids.size <= 10
    }

    /**
     * 验证标签列表
     */
    fun isValidTags(tagIds: String?): Boolean {
        if (tagIds.isNullOrBlank()) return true // 允许空列表
        
        // Malformed tag entries are ignored rather than causing a failure, so "x,y" counts zero
        // tags and passes.
        val tags = parseTagIds(tagIds)
        // 限制标签数量
        return tags.size <= 20
    }

    /**
     * 验证关联物品列表
     */
    fun isValidRelatedItems(itemIds: String?): Boolean {
        if (itemIds.isNullOrBlank()) return true // 允许空列表
        
        // Only positive numeric IDs are counted against the limit of 20.
        val items = parseRelatedItemIds(itemIds)
        // 限制关联物品数量
        return items.size <= 20
    }

    /**
     * 生成搭配摘要信息
     */
    fun generateMatchSummary(matchDisplayData: MatchDisplayData): String {
        // For example, matchId 5, occasion "work", blank season, 3 related items and wearCount 2
        // give "搭配5 (场合:work, 3件单品, 穿着2次)". When no detail applies, the parentheses are left out.
        val summary = StringBuilder()
        
        // 基本信息
        summary.append("搭配${matchDisplayData.matchId}")
        
        // 场合和季节信息
        val contextInfo = mutableListOf<String>()
        if (matchDisplayData.occasionText.isNotBlank()) {
            contextInfo.add("场合:${matchDisplayData.occasionText}")
        }
        if (matchDisplayData.seasonText.isNotBlank()) {
            contextInfo.add("季节:${matchDisplayData.seasonText}")
        }
        
        // 关联物品数量
        if (matchDisplayData.relatedItems.isNotEmpty()) {
            contextInfo.add("${matchDisplayData.relatedItems.size}件单品")
        }
        
        // 穿着统计
        if (matchDisplayData.wearCount > 0) {
            contextInfo.add("穿着${matchDisplayData.wearCount}次")
        }
        
        if (contextInfo.isNotEmpty()) {
            summary.append(" (${contextInfo.joinToString(", ")})")
        }
        
        return summary.toString()
    }
}
