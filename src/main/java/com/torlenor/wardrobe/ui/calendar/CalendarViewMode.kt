package com.torlenor.wardrobe.ui.calendar

/**
 * 日历视图模式枚举。
 *
 * 用于控制穿搭日历屏幕中展示日期区间的方式。
 */
enum class CalendarViewMode {
    /**
     * 月度视图，展示完整月份范围。
     */
    MONTH,

    /**
     * 周视图，展示单周范围。
     */
    WEEK
}
