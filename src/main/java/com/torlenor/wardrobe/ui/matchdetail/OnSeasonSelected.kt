/*
 * Stores the chosen season on the match, with its number as text.
 */
package com.torlenor.wardrobe.ui.matchdetail

internal fun MatchDetailFragment.onSeasonSelected(
    seasons: String,
    seasonsInt: Int
) {
    containerViewModel.updateMatchField("season", seasonsInt.toString(), seasons)
}
