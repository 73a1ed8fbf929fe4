package com.torlenor.wardrobe.ui.itemselection

/** 排序所需的穿着统计：单品ID → 穿着次数 / 最近穿着日（epoch day）。 */
data class ItemSelectionSortStats(
    val wearCountByItemId: Map<Long, Int> = emptyMap(),
    val recentWearByItemId: Map<Long, Long?> = emptyMap()
)
