/*
 * Logs a warning with the MatchDetailFragment tag, giving the skip message, the current
 * destination (possibly null) and the expected match container destination id.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

internal fun MatchDetailFragment.logNavigateFromMatchContainer(
    skippedMessage: String,
    currentDestination: Int?
) {
    Logger.w(
        "MatchDetailFragment",
        "$skippedMessage: currentDestination=$currentDestination, expected=${R.id.navigation_match_container}"
    )
}
