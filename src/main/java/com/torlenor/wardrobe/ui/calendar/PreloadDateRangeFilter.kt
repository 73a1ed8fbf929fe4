package com.torlenor.wardrobe.ui.calendar

/**
 * 筛选日期字符串是否在预加载区间 [startDateStr, endDateStr] 内的 Lambda 过滤器。
 */
private class PreloadDateRangeFilter(
    private val startDateStr: String,
    private val endDateStr: String
) : (String) -> Boolean {
    /**
     * String range check, correct only for zero-padded yyyy-MM-dd strings; both ends are
     * inclusive.
     */
    override fun invoke(it: String) = it in startDateStr..endDateStr
}
