/*
 * Holds a display mode together with a fixed property choice.
 */
package com.torlenor.wardrobe.ui.matchoverview

data class MatchOverviewDisplayConfig(
    val mode: MatchOverviewDisplayMode,
    val fixedProperty: MatchOverviewFixedProperty
)
