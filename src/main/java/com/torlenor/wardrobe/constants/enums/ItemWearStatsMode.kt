/*
 * Maps a stored integer to a wear statistics mode.
 */
package com.torlenor.wardrobe.constants.enums

/**
 * 单品穿着统计方式
 */
enum class ItemWearStatsMode(val value: Int) {
    COUNT(0),
    LONG_WEAR(1);

    companion object {
        fun fromValue(value: Int): ItemWearStatsMode {
            // Unknown values fall back to COUNT.
            return entries.find { it.value == value } ?: COUNT
        }
    }
}
