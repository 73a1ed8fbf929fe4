/*
 * Orders color statistics by the idx of their color in allColors, with ID -1 first and IDs absent
 * from allColors last.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ColorStatistics

private class ColorStatisticsComparator(private val allColors: List<ColorModel>) :
    Comparator<ColorStatistics> {
    override fun compare(a: ColorStatistics, b: ColorStatistics): Int {
        // Each comparison scans allColors, and two unknown colors both map to Long.MAX_VALUE and
        // compare equal.
        val aIdx = if (a.colorId == -1L)
            -1L
        else
            allColors.firstOrNull { it.ID == a.colorId }?.idx ?: Long.MAX_VALUE
        val bIdx = if (b.colorId == -1L)
            -1L
        else
            allColors.firstOrNull { it.ID == b.colorId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}
