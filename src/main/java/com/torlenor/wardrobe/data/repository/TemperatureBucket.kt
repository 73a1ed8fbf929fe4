package com.torlenor.wardrobe.data.repository

/**
 * 适宜温度统计的分组桶
 */
data class TemperatureBucket(val id: Long, val name: String, val range: Pair<Int, Int>? = null, val isUnset: Boolean = false, val extraData: String)
