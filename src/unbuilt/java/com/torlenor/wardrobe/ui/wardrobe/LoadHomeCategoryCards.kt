/*
 * Fetches a wardrobe's categories, each paired with its items and narrowed by the season filter,
 * in one class repository call.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult

internal suspend fun loadHomeCategoryCards(
    model: WardrobeViewModel,
    wardrobeId: Long,
    seasonFilter: Int,
): DataResult<List<Pair<ClassModel, List<ItemModel>>>> =
    model.classRepository.getCategoriesWithItems(wardrobeId, seasonFilter)
