/*
 * Lists the display modes and turns a stored preference number back into one.
 */
package com.torlenor.wardrobe.ui.matchoverview

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/** 穿搭展示模式（自动/固定），持久化偏好值 0=无 1=自动 2=固定 */
enum class MatchOverviewDisplayMode(val prefValue: Int, @StringRes val labelRes: Int) {
    NONE(0, R.string.ui_display_none),
    DYNAMIC(1, R.string.ui_display_dynamic),
    FIXED(2, R.string.ui_display_fixed);

    companion object {
        /**
         * Searches entries by prefValue; an unknown number such as 7 falls back to NONE.
         */
        fun fromPreference(value: Int): MatchOverviewDisplayMode =
            entries.firstOrNull { it.prefValue == value } ?: NONE
    }
}
