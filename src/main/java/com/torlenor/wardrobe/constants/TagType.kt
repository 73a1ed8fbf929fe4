package com.torlenor.wardrobe.constants

/**
 * 标签范围类型常量
 *
 * 用于区分哪些标签可以挂载到单品、哪些标签可以挂载到搭配。
 */
object TagType {

    /**
     * 单品标签。
     */
    const val ITEM_TAG = 0

    /**
     * 尺码标签。
     */
    const val ITEM_SIZE = 1

    /**
     * 搭配标签。
     */
    const val MATCH_TAG = 2
}
