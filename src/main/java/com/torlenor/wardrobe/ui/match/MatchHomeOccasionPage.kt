/*
 * Bundles one occasion filter option with its matches and whether any matches existed before
 * season filtering.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.ui.wardrobe.HomeFilterChipOption

data class MatchHomeOccasionPage(
    val option: HomeFilterChipOption,
    val matches: List<MatchItemModel>,
    val hasMatchesBeforeSeasonFilter: Boolean
)
