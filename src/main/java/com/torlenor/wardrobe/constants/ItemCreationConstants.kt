package com.torlenor.wardrobe.constants

/**
 * 添加单品相关常量。
 */
object ItemCreationConstants {
    
    /**
     * 批量添加单品最多同时处理数量
     */
    const val MAX_BATCH_ITEM_COUNT = 30
}
