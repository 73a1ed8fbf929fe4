package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.BrandStatistics

/** 品牌统计比较器（按名称排序） */
class BrandStatisticsComparator : Comparator<BrandStatistics> {
    /**
     * Orders by brand name through compareValues, which sorts a null name before any non-null one.
     */
    override fun compare(a: BrandStatistics, b: BrandStatistics): Int {
        return compareValues(a.brandName, b.brandName)
    }
}
