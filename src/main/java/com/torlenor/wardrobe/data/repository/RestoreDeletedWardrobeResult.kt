package com.torlenor.wardrobe.data.repository

/**
 * 恢复已删除衣橱的结果摘要
 */
data class RestoreDeletedWardrobeResult(
    val restoredWardrobes: List<RestoredWardrobeInfo>
) {
    /** 恢复衣橱数量 */
    val restoredWardrobeCount: Int get() = restoredWardrobes.size

    /** 恢复单品总数 */
    val restoredItemCount: Int get() = restoredWardrobes.sumOf { it.itemCount }

    /** 恢复分类总数 */
    val restoredClassCount: Int get() = restoredWardrobes.sumOf { it.classCount }

    /** 恢复搭配总数 */
    val restoredMatchCount: Int get() = restoredWardrobes.sumOf { it.matchCount }
}
