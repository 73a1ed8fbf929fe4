/*
 * Validates a new location's wardrobe, name and parent, rejects exact or localized duplicates
 * among siblings, then inserts it after the last sibling index.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict

/**
 * 新增位置或子位置。
 *
 * - parentId <= 0 → 在衣橱根级别新建位置
 * - parentId > 0  → 在指定父位置下新建子位置
 *
 * 同一层级下名称不可重复，返回新记录 id。
 */
suspend fun OptionsRepository.createLocation(wardrobeId: Long, name: String, parentId: Long): Long {
    require(wardrobeId > 0) { "衣橱 ID 无效" }
    val trimmed = name.trim()
    require(trimmed.isNotEmpty()) { "位置名称不能为空" }
    // A positive parentId must resolve within the same wardrobe; non-positive values skip this
    // check and mean root level.
    if (parentId > 0) {
        itemLocationDao.getById(parentId, wardrobeId)
            ?: throw IllegalArgumentException("父位置不属于当前衣橱或已不存在")
    }
    if (itemLocationDao.isNameExists(trimmed, wardrobeId, parentId)) {
        throw IllegalArgumentException("同级位置中已存在同名位置")
    }
    val localizedDuplicate = hasLocalizedNameConflict(
        context = context,
        models = itemLocationDao.getChildren(wardrobeId, parentId),
        candidateName = trimmed
    )
    if (localizedDuplicate) {
        throw IllegalArgumentException("同级位置中已存在同名位置")
    }
    // Indexes start at 0 here: no siblings gives null, then -1, then idx 0; a max of 2 gives 3.
    val maxIdx = itemLocationDao.getMaxIndex(wardrobeId, parentId) ?: -1L
    val location = ItemLocationModel(parentId).apply {
        this.name = trimmed
        this.wardrobeID = wardrobeId
        this.idx = maxIdx + 1
    }
    return itemLocationDao.insert(location)
}
