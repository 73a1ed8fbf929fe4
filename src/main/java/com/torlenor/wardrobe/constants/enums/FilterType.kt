/*
 * Enumerates filter criteria, each pairing a stable string value with a Chinese display label.
 * fromValue maps a stored string back to its constant, and the companion lists group constants
 * into item, match, basic and advanced sets. The sets overlap, and PRICE, TRASH and MEMORY appear
 * in none of them.
 */
package com.torlenor.wardrobe.constants.enums

/**
 * 筛选类型枚举
 * 用于筛选条件的类型标识，统一管理筛选类型的常量和显示名称
 */
enum class FilterType(
    val value: String,
    val displayName: String
) {
    // ==================== 单品筛选类型 ====================

    /** 分类 */
    CATEGORY("CATEGORY", "分类"),

    /** 子分类 */
    SUBCATEGORY("SUBCATEGORY", "子分类"),

    /** 颜色 */
    COLOR("COLOR", "颜色"),

    /** 季节 */
    SEASON("SEASON", "季节"),

    /** 尺寸 */
    SIZE("SIZE", "尺寸"),

    /** 位置 */
    LOCATION("LOCATION", "位置"),

    /** 品牌 */
    BRAND("BRAND", "品牌"),

    /** 价格 */
    PRICE("PRICE", "价格"),

    /** 价格区间 */
    PRICE_RANGE("PRICE_RANGE", "价格区间"),

    /** 购买日期 */
    PURCHASE_DATE("PURCHASE_DATE", "购买日期"),

    /** 添加日期 */
    CREATE_DATE("CREATE_DATE", "添加日期"),

    /** 穿着次数 */
    WEAR_COUNT("WEAR_COUNT", "穿着次数"),

    /** 最后穿着日期 */
    LAST_WEAR_DATE("LAST_WEAR_DATE", "最后穿着日期"),

    /** 标签 */
    TAG("TAG", "标签"),

    /** 材质 */
    MATERIAL("MATERIAL", "材质"),

    /** 状态 */
    STATUS("STATUS", "状态"),

    /** 回收站 */
    TRASH("TRASH", "回收站"),

    /** 纪念册 */
    MEMORY("MEMORY", "纪念册"),

    // ==================== 搭配筛选类型 ====================

    /** 场合 */
    OCCASION("OCCASION", "场合"),

    /** 搭配类型 */
    MATCH_TYPE("MATCH_TYPE", "搭配类型"),

    /** 关联单品 */
    RELATED_ITEMS("RELATED_ITEMS", "关联单品");

    companion object {
        /**
         * 根据value获取对应的FilterType
         * @param value 筛选类型的值
         * @return 对应的FilterType，如果未找到则返回null
         */
        fun fromValue(value: String): FilterType? {
            // Matches exactly and case-sensitively on value, not on the constant name or
            // displayName. An unknown string such as "category" returns null, so callers must
            // handle the missing case.
            return values().find { it.value == value }
        }

        /**
         * 获取所有单品筛选类型
         * @return 单品相关的筛选类型列表
         */
        fun getItemFilterTypes(): List<FilterType> {
            // Callers receive constants in this order, and each call builds a new list. Every
            // constant in the basic and advanced sets also appears in this list.
            return listOf(
                CATEGORY, SUBCATEGORY, COLOR, SEASON,
                SIZE, LOCATION, BRAND, PRICE_RANGE,
                PURCHASE_DATE, CREATE_DATE, WEAR_COUNT, LAST_WEAR_DATE,
                TAG, MATERIAL, STATUS
            )
        }

        /**
         * 获取所有搭配筛选类型
         * @return 搭配相关的筛选类型列表
         */
        fun getMatchFilterTypes(): List<FilterType> {
            // Shares SEASON, CREATE_DATE, WEAR_COUNT, LAST_WEAR_DATE, TAG and STATUS with the item
            // list, while OCCASION, MATCH_TYPE and RELATED_ITEMS appear only here.
            return listOf(
                OCCASION, MATCH_TYPE,
                SEASON, CREATE_DATE, WEAR_COUNT, LAST_WEAR_DATE,
                TAG, STATUS, RELATED_ITEMS
            )
        }

        /**
         * 获取常用筛选类型（基础筛选）
         * @return 常用的基础筛选类型列表
         */
        fun getBasicFilterTypes(): List<FilterType> {
            return listOf(
                CATEGORY, COLOR, SEASON, BRAND, LOCATION
            )
        }

        /**
         * 获取高级筛选类型
         * @return 高级筛选类型列表
         */
        fun getAdvancedFilterTypes(): List<FilterType> {
            return listOf(
                PRICE_RANGE, WEAR_COUNT, PURCHASE_DATE, TAG, MATERIAL, SIZE
            )
        }
    }
}
