/*
 * Maps stored integer status codes 0 to 4 to status constants and the string resource ids used to
 * display them.
 */
package com.torlenor.wardrobe.constants.enums

import com.torlenor.wardrobe.R

/**
 * 单品状态枚举
 */
enum class ItemStatus(
    val value: Int,
    val displayNameResId: Int
) {
    /** 待收货 */
    WAIT_RECEIVE(0, R.string.item_status_wait_receive),

    /** 待穿搭 */
    WAIT_WEAR(1, R.string.item_status_wait_wear),

    /** 穿搭中 */
    WEARING(2, R.string.item_status_wearing),

    /** 待出售 */
    WAIT_SELL(3, R.string.item_status_wait_sell),

    /** 已出售 */
    SOLD(4, R.string.item_status_sold);

    companion object {
        /**
         * 根据值获取状态，未找到时返回穿搭中
         */
        fun fromValue(value: Int): ItemStatus {
            // Unknown codes such as 7 or -1 fall back to WEARING instead of null, so callers
            // always get a status.
            return entries.find { it.value == value } ?: WEARING
        }
    }
}
