/*
 * Saves a category order by setting each ID's index to its position in the list, so IDs 12 and 5
 * get 0 and 1.
 */
package com.torlenor.wardrobe.data.repository

internal class UpdateCategoryOrderAction(
    private val categoryIds: List<Long>,
    private val repository: OptionsRepository
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        categoryIds.forEachIndexed { index, categoryId ->
            repository.classDao.updateIndex(categoryId, index.toLong())
        }
    }
}
