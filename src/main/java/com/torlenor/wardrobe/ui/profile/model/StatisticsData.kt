/*
 * Holds three wardrobe statistics as display-ready strings.
 */
package com.torlenor.wardrobe.ui.profile.model

data class StatisticsData(
    val itemsCount: String,    // 衣橱衣物数量
    val matchesCount: String,  // 穿搭搭配数量
    val totalPrice: String     // 衣橱总价格
)
