/*
 * Creates a category after exact and localized name checks, indexes it last and then sets up its
 * size config.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict

internal suspend fun OptionsRepository.createCategoryTransaction(name: String, wardrobeId: Long): Long {
    if (classDao.isNameExists(name, wardrobeId)) throw IllegalArgumentException("分类名称已存在")
    val localizedDuplicate = hasLocalizedNameConflict(
        context = context,
        models = classDao.getByWardrobeID(wardrobeId),
        candidateName = name
    )
    if (localizedDuplicate) throw IllegalArgumentException("分类名称已存在")
    // No categories gives null, so the first gets idx 1; a max of 3 gives 4.
    val maxIdx = classDao.getMaxIndex(wardrobeId) ?: 0L
    val model = ClassModel().apply {
        this.name = name
        this.wardrobeID = wardrobeId
        this.idx = maxIdx + 1
    }
    val newId = classDao.insert(model)
    // Copies the generated id onto the model before it goes to ensureCategoryConfig.
    model.ID = newId
    sizeDetailConfigurationRepository.ensureCategoryConfig(
        classModel = model
    )
    return newId
}
