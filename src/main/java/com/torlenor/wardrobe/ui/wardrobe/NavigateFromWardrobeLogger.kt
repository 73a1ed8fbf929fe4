/*
 * Logs the same warning as the fixed navigation loggers, but each instance supplies its own
 * message prefix, so one class serves several skipped navigations that were expected to start from
 * the wardrobe destination.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

internal class NavigateFromWardrobeLogger(
    private val skippedMessage: String
) : (Int?) -> Unit {
    override fun invoke(currentDestination: Int?) {
        Logger.w(
            "WardrobeFragment",
            "$skippedMessage: currentDestination=$currentDestination, expected=${R.id.navigation_wardrobe}"
        )
    }
}
