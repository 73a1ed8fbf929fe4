package com.torlenor.wardrobe.constants

/**
 * 图片搭配类型常量
 */
object MatchType {

    /**
     * 定位图
     */
    const val PIN = 0

    /**
     * 标记图
     */
    const val MARK = 1
}
