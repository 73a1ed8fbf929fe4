/*
 * Inclusive string-range check, which follows calendar order only for zero-padded strings such as
 * yyyy-MM-dd.
 */
package com.torlenor.wardrobe.ui.calendar

/**
 * 同 [PreloadDateRangeFilter]，用于第二次预加载。
 */
private class PreloadDateRangeSecondFilter(
    private val startDateStr: String,
    private val endDateStr: String
) : (String) -> Boolean {
    override fun invoke(it: String) = it in startDateStr..endDateStr
}
