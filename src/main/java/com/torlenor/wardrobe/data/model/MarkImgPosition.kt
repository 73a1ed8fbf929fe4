package com.torlenor.wardrobe.data.model

/**
 * 标记图位置枚举
 * - [RIGHT] (0): 标记图在右侧
 * - [LEFT] (1): 标记图在左侧
 */
enum class MarkImgPosition(val value: Int) {
    /** 标记图在右侧 (0) */
    RIGHT(0),

    /** 标记图在左侧 (1) */
    LEFT(1);

    /**
     * Every value that is not 0 or 1, for example 2 or -1, falls back to RIGHT. The result is
     * therefore never null.
     */
    companion object {
        /**
         * 根据整数值获取对应的 [MarkImgPosition]。
         * 未匹配到时返回 [RIGHT]。
         */
        fun fromValue(value: Int): MarkImgPosition =
            entries.find { it.value == value } ?: RIGHT
    }
}
