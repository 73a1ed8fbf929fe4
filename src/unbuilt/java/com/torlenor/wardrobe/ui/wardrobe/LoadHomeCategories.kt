/*
 * Fetches the classes of one wardrobe by passing its ID straight to the class repository.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.repository.DataResult

internal suspend fun loadHomeCategories(
    model: WardrobeViewModel,
    wardrobeId: Long,
): DataResult<List<ClassModel>> = model.classRepository.getClassesByWardrobeID(wardrobeId)
