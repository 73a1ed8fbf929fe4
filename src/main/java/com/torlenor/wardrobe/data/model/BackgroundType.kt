package com.torlenor.wardrobe.data.model

/**
 * 背景类型枚举
 *
 * 支持的背景类型：
 * - SOLID_COLOR：纯色背景
 * - GRADIENT：渐变背景
 * - IMAGE：图片背景
 */
enum class BackgroundType(val value: Int) {
    SOLID_COLOR(0),         // 纯色背景
    GRADIENT(1),            // 渐变背景
    IMAGE(2);              // 图片背景

    companion object {
        /**
         * 根据整数值获取背景类型
         * @param value 整数值
         * @return 对应的背景类型，默认为纯色背景
         */
        fun fromValue(value: Int): BackgroundType {
            // Unknown values map to SOLID_COLOR instead of throwing; parceling uses ordinal, not
            // this value.
            return values().find { it.value == value } ?: SOLID_COLOR
        }
    }
}
