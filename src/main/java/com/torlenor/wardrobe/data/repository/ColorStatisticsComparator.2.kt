package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ColorStatistics

/**
 * 颜色统计比较器：严格按照颜色库的 idx 顺序排序
 * 
 */
class ColorStatisticsComparator(
    private val allColors: List<ColorModel>
) : Comparator<ColorStatistics> {
    /**
     * Follows the colour library's idx order; a colorId missing from allColors sorts last at
     * Long.MAX_VALUE.
     */
    override fun compare(a: ColorStatistics, b: ColorStatistics): Int {
        val aIdx = allColors.find { it.id == a.colorId }?.idx ?: Long.MAX_VALUE
        val bIdx = allColors.find { it.id == b.colorId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}
