/*
 * Reconciles a requested category scope with the known category ids, and tests single items
 * against a scope. normalize drops negative or unknown ids, lets a sub-category with a valid
 * parent decide the category, and clears both names. In matches, id 0 on either level selects
 * items that lack a valid id. While metadata is not loaded, that test falls back to id <= 0.
 */
package com.torlenor.wardrobe.ui.itemoverview

object ItemOverviewCategoryScopeResolver {

    /**
     * Example: for scope (3, 7) where 7's parent 5 is valid, the result is (5, 7); if 7 has no
     * known parent and 3 is valid, the result is (3, null).
     */
    fun normalize(
        scope: ItemOverviewCategoryScope,
        validCategoryIds: Set<Long>,
        subCategoryParentById: Map<Long, Long>
    ): ItemOverviewCategoryScope {
        val categoryId = scope.categoryId
        val subCategoryId = scope.subCategoryId
        val parentCategoryId = subCategoryId?.let { subCategoryParentById[it] }
        return when {
            // A null or negative category discards the sub-category too, even a valid one.
            categoryId == null || categoryId < 0L -> ItemOverviewCategoryScope()
            categoryId == 0L -> ItemOverviewCategoryScope(categoryId = 0L)
            // A known sub-category takes its parent as category; otherwise fall back to the category checks
            subCategoryId != null && subCategoryId > 0L &&
                parentCategoryId != null && parentCategoryId in validCategoryIds ->
                ItemOverviewCategoryScope(
                    categoryId = parentCategoryId,
                    subCategoryId = subCategoryId,
                    categoryName = null,
                    subCategoryName = null
                )
            categoryId !in validCategoryIds -> ItemOverviewCategoryScope()
            // Sub-category 0 survives only under a valid category.
            subCategoryId == 0L ->
                ItemOverviewCategoryScope(
                    categoryId = categoryId,
                    subCategoryId = 0L,
                    categoryName = null,
                    subCategoryName = null
                )
            else -> ItemOverviewCategoryScope(
                categoryId = categoryId,
                subCategoryId = null,
                categoryName = null,
                subCategoryName = null
            )
        }
    }

    fun matches(
        itemCategoryId: Long,
        itemSubCategoryId: Long,
        scope: ItemOverviewCategoryScope,
        validCategoryIds: Set<Long>,
        validSubCategoryIdsByCategory: Map<Long, Set<Long>>,
        metadataLoaded: Boolean
    ): Boolean {
        val scopedCategoryId = scope.categoryId
        if (scopedCategoryId != null) {
            // Id 0 selects items without a valid category
            val matchesCategory = when (scopedCategoryId) {
                0L ->
                    if (metadataLoaded) {
                        itemCategoryId !in validCategoryIds
                    } else {
                        itemCategoryId <= 0L
                    }
                else -> itemCategoryId == scopedCategoryId
            }
            if (!matchesCategory) {
                return false
            }
        }

        val scopedSubCategoryId = scope.subCategoryId
        if (scopedSubCategoryId != null) {
            return when (scopedSubCategoryId) {
                0L -> {
                    // Without loaded metadata or a concrete scoped category, sub-category 0
                    // matches only ids <= 0.
                    if (!metadataLoaded || scopedCategoryId == null || scopedCategoryId <= 0L) {
                        itemSubCategoryId <= 0L
                    } else {
                        // A category missing from the map gives an empty set, so every item
                        // passes.
                        itemSubCategoryId !in validSubCategoryIdsByCategory[scopedCategoryId].orEmpty()
                    }
                }
                else -> itemSubCategoryId == scopedSubCategoryId
            }
        }

        return true
    }
}
