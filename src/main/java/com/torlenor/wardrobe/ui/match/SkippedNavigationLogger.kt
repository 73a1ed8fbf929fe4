package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

private class SkippedNavigationLogger(
    private val skippedMessage: String
) : (Int?) -> Unit {
    /**
     * Logs the actual destination id beside the match destination id so a skipped navigation can
     * be traced.
     */
    override fun invoke(currentDestinationId: Int?) {
        Logger.w(
            "MatchFragment",
            "$skippedMessage: currentDestination=$currentDestinationId, expected=${R.id.navigation_match}"
        )
    }
}
