package com.torlenor.wardrobe.constants

/**
 * 穿衣日志相关常量
 */
object WearLogConstants {
    
    // ==================== 日志类型 ====================
    
    /**
     * 默认类型：正常添加类型
     */
    const val TYPE_DEFAULT = 0
    
    /**
     * 照片类型：正常添加+可添加照片类型
     */
    const val TYPE_PHOTO = 3
    
    // ==================== 照片相关 ====================
    
    /**
     * 每个日期最多允许上传的照片数量
     */
    const val MAX_PHOTO_COUNT_PER_DATE = 9
}
