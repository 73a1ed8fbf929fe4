package com.torlenor.wardrobe.constants

/**
 * 分类相关常量
 */
object CategoryConstants {
    
    /**
     * "未分类"分类名称（用于显示）
     */
    const val UNCATEGORIZED_CLASS_NAME = "未分类"
    
    /**
     * "未分类"分类ID
     */
    const val UNCATEGORIZED_CLASS_ID = -1L
    
    /**
     * "无分类"统计名称（用于统计中的未分类）
     */
    const val UNCATEGORIZED_STATISTICS_NAME = "无分类"
    
    /**
     * "未分类"子分类ID
     */
    const val UNCATEGORIZED_SUBCATEGORY_ID = -2L
}
