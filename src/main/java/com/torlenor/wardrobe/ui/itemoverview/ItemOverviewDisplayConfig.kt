/*
 * Combines display mode, fixed property and two badge flags that default to true.
 */
package com.torlenor.wardrobe.ui.itemoverview

data class ItemOverviewDisplayConfig(
    val mode: ItemOverviewDisplayMode,
    val fixedProperty: ItemOverviewFixedProperty,
    val showStatusBadge: Boolean = true,
    val hideWearingStatusBadge: Boolean = true
)
