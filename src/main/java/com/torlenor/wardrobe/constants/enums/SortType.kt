/*
 * Enumerates list sort orders, each pairing a stable string value with a string resource for its
 * label. fromValue turns a stored string back into a constant, and the companion lists choose
 * which orders are offered for items and which for matches. The two lists overlap only partly, and
 * only getAllSortTypes includes every constant.
 */
package com.torlenor.wardrobe.constants.enums

import com.torlenor.wardrobe.R

/**
 * 排序类型枚举
 * 用于列表数据排序，统一管理排序的常量和显示名称
 */
enum class SortType(
    val value: String,
    val displayNameRes: Int
) {
    // ==================== 通用排序选项 ====================

    /** 最近添加 */
    RECENT_ADDED("RECENT_ADDED", R.string.ui_sort_recent_added),

    /** 手动排序 */
    MANUAL_SORT("MANUAL_SORT", R.string.ui_sort_manual),

    // ==================== 单品排序选项 ====================

    /** 按分类排序 */
    CATEGORY("CATEGORY", R.string.ui_sort_category),

    /** 按颜色排序 */
    COLOR("COLOR", R.string.ui_sort_color),

    /** 按购买日期（新→老） */
    PURCHASE_DATE_DESC("PURCHASE_DATE_DESC", R.string.ui_sort_purchase_date_desc),

    /** 按购买日期（老→新） */
    PURCHASE_DATE_ASC("PURCHASE_DATE_ASC", R.string.ui_sort_purchase_date_asc),

    /** 按价格（高→低） */
    PRICE_DESC("PRICE_DESC", R.string.ui_sort_price_desc),

    /** 按价格（低→高） */
    PRICE_ASC("PRICE_ASC", R.string.ui_sort_price_asc),

    /** 按穿着次数（多→少） */
    WEAR_COUNT_DESC("WEAR_COUNT_DESC", R.string.ui_sort_wear_count_desc),

    /** 按穿着次数（少→多） */
    WEAR_COUNT_ASC("WEAR_COUNT_ASC", R.string.ui_sort_wear_count_asc),

    /** 按搭配次数（多→少） */
    MATCH_COUNT_DESC("MATCH_COUNT_DESC", R.string.ui_sort_match_count_desc),

    /** 按搭配次数（少→多） */
    MATCH_COUNT_ASC("MATCH_COUNT_ASC", R.string.ui_sort_match_count_asc),

    /** 按穿着日期（新→老） */
    WEAR_DATE_DESC("WEAR_DATE_DESC", R.string.ui_sort_wear_date_desc),

    /** 按穿着日期（老→新） */
    WEAR_DATE_ASC("WEAR_DATE_ASC", R.string.ui_sort_wear_date_asc),

    /** 按平均价格（高→低） */
    AVG_PRICE_DESC("AVG_PRICE_DESC", R.string.ui_sort_average_price_desc),

    /** 按平均价格（低→高） */
    AVG_PRICE_ASC("AVG_PRICE_ASC", R.string.ui_sort_average_price_asc),

    /** 冬到夏排序 */
    WINTER_TO_SUMMER("WINTER_TO_SUMMER", R.string.ui_sort_winter_to_summer),

    /** 夏到冬排序 */
    SUMMER_TO_WINTER("SUMMER_TO_WINTER", R.string.ui_sort_summer_to_winter),

    /** 按评分高到低 */
    RATING_DESC("RATING_DESC", R.string.ui_sort_rating_desc),

    /** 按评分低到高 */
    RATING_ASC("RATING_ASC", R.string.ui_sort_rating_asc);

    companion object {
        /**
         * Holds the same resource id as MANUAL_SORT.displayNameRes, so callers can use it as a
         * plain Int without going through the enum.
         */
        val MANUAL_SORT_NAME_RES: Int = R.string.ui_sort_manual

        /**
         * 根据value获取对应的SortType
         * @param value 排序类型的值
         * @return 对应的SortType，如果未找到则返回null
         */
        fun fromValue(value: String): SortType? {
            // Matches exactly and case-sensitively on value. Unknown strings return null here,
            // while ItemStatus.fromValue falls back to a default.
            return values().find { it.value == value }
        }

        /**
         * 获取所有单品排序选项
         * @return 单品相关的排序类型列表
         */
        fun getItemSortTypes(): List<SortType> {
            // Omits COLOR, which neither subset list offers, and the wear-date and season orders,
            // which only the match list offers.
            return listOf(
                RECENT_ADDED, MANUAL_SORT, CATEGORY,
                PURCHASE_DATE_DESC, PURCHASE_DATE_ASC, PRICE_DESC, PRICE_ASC,
                WEAR_COUNT_DESC, WEAR_COUNT_ASC, MATCH_COUNT_DESC, MATCH_COUNT_ASC,
                AVG_PRICE_DESC, AVG_PRICE_ASC, RATING_DESC, RATING_ASC
            )
        }

        /**
         * 获取所有搭配排序选项
         * @return 搭配相关的排序类型列表
         */
        fun getMatchSortTypes(): List<SortType> {
            // Shares only RECENT_ADDED, MANUAL_SORT and the wear-count and rating orders with the
            // item list.
            return listOf(
                RECENT_ADDED, MANUAL_SORT,
                WEAR_COUNT_DESC, WEAR_COUNT_ASC,
                WEAR_DATE_DESC, WEAR_DATE_ASC,
                RATING_DESC, RATING_ASC, WINTER_TO_SUMMER, SUMMER_TO_WINTER
            )
        }

        /**
         * 获取所有排序选项
         * @return 所有排序类型列表
         */
        fun getAllSortTypes(): List<SortType> {
            // Returns every constant in declaration order, so COLOR appears only in this list.
            return values().toList()
        }
    }
}
