/*
 * Builds filter-config key strings from a scope prefix, a kind segment and an id, e.g.
 * fixed(ITEM_OVERVIEW, COLOR) gives item:type:COLOR and tag(MATCH_OVERVIEW, 5) gives match:tag:5.
 */
package com.torlenor.wardrobe.data.filterconfig

import com.torlenor.wardrobe.data.model.FilterSectionType

object FilterTypeConfigKeys {
    fun fixed(scope: FilterTypeConfigScope, type: FilterSectionType): String =
        "${scope.keyPrefix}:type:${type.name}"

    fun tag(scope: FilterTypeConfigScope, tagTypeId: Long): String =
        "${scope.keyPrefix}:tag:$tagTypeId"

    fun size(scope: FilterTypeConfigScope, sizeTypeId: Long): String =
        "${scope.keyPrefix}:size:$sizeTypeId"
}
