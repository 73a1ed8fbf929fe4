/*
 * renames a wardrobe only after both a stored-name check and a localized-name check pass, then
 * recomputes its system key and saves it.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit

/** renames a wardrobe and rejects duplicate names before updating it. */
internal suspend fun renameWardrobeChecked(
    repository: WardrobeRepository,
    wardrobeID: Long,
    newName: String
) {
    // a missing wardrobe fails with IllegalArgumentException before any name check runs.
    val wardrobe = repository.wardrobeDao.getById(wardrobeID)
        ?: throw IllegalArgumentException("衣橱不存在")

    // the wardrobe's own ID goes to both checks, and a match from either one rejects the new name.
    if (repository.wardrobeDao.isNameExists(newName, wardrobeID) ||
        hasLocalizedNameConflict(
            repository.context,
            repository.wardrobeDao.getAll(),
            newName,
            wardrobeID
        )
    ) {
        throw WardrobeNameAlreadyExistsException()
    }

    // the key is computed from the wardrobe before its name changes, so this must run before the
    // rename.
    wardrobe.systemKey = systemKeyAfterNameEdit(
        repository.context,
        wardrobe,
        newName
    )
    wardrobe.name = newName
    // one update writes both changed fields.
    repository.wardrobeDao.update(wardrobe)
}
