/*
 * Resets the single filter section named by a config to its cleared value, applying the change to
 * criteria.copy() and returning that. TAG and SIZE drop only the entry for the config's group id
 * and keep other groups' selections. Section types without a branch come back unchanged.
 */
package com.torlenor.wardrobe.data.filterconfig

import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterSectionType

object ItemFilterCriteriaCleaner {
    fun clearForConfig(
        criteria: FilterCriteria,
        config: ItemFilterTypeConfig
    ): FilterCriteria = criteria.copy().apply {
        when (config.filterType) {
            FilterSectionType.SEASON -> seasonBitMask = 0
            FilterSectionType.STATUS -> selectedStatuses = emptySet()
            FilterSectionType.COLOR -> selectedColorIds = emptySet()
            FilterSectionType.BRAND -> selectedBrandIds = emptySet()
            FilterSectionType.LOCATION -> selectedLocationIds = emptySet()
            FilterSectionType.RATING -> selectedRatings = emptySet()
            // A null groupId leaves the tag selections untouched. With groupId 3, the map {3→…,
            // 4→…} becomes {4→…}.
            FilterSectionType.TAG -> config.groupId?.let { groupId ->
                selectedTagsByType = selectedTagsByType - groupId
            }
            FilterSectionType.SIZE -> config.groupId?.let { groupId ->
                selectedSizesByType = selectedSizesByType - groupId
            }
            // Price and date ranges are cleared to 0 to 0, while the temperature range is cleared
            // to null.
            FilterSectionType.PRICE_RANGE -> priceRange = 0f to 0f
            FilterSectionType.DATE_RANGE -> dateRange = 0L to 0L
            FilterSectionType.SUITABLE_TEMPERATURE -> suitableTempRange = null
            FilterSectionType.OCCASION -> selectedOccasionIds = emptySet()
            else -> Unit
        }
    }
}
