/*
 * Renames a storage location after trimming the name, rejecting blank names and names that clash
 * with siblings under the same wardrobe and parent.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit

suspend fun OptionsRepository.updateLocationName(newName: String, locationId: Long) {
    val trimmed = newName.trim()
    require(trimmed.isNotEmpty()) { "位置名称不能为空" }
    val location = itemLocationDao.getByIdUnscoped(locationId)
        ?: throw IllegalArgumentException("收纳位置不存在: $locationId")
    if (itemLocationDao.isNameExists(trimmed, location.wardrobeID, location.parentID, locationId)) {
        throw IllegalArgumentException("位置名称已存在")
    }
    val siblings = itemLocationDao.getChildren(location.wardrobeID, location.parentID)
    // Siblings are checked a second time through hasLocalizedNameConflict, with the context; both
    // checks fail with the same message.
    require(!hasLocalizedNameConflict(context, siblings, trimmed, locationId)) { "位置名称已存在" }
    // systemKey is computed before name is replaced, so systemKeyAfterNameEdit still sees the old
    // name.
    location.systemKey = systemKeyAfterNameEdit(context, location, trimmed)
    location.name = trimmed
    itemLocationDao.update(location)
}
