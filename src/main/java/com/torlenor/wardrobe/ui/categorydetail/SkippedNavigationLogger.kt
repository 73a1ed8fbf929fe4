/*
 * Logs a caller-supplied skip message with the current destination id, which may be null, and the
 * expected category detail destination id.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

internal class SkippedNavigationLogger(
    private val skippedMessage: String
) : (Int?) -> Unit {
    override fun invoke(destinationId: Int?) {
        Logger.w(
            "CategoryDetailFragment",
            "$skippedMessage: currentDestination=$destinationId, expected=${R.id.navigation_category_detail}"
        )
    }
}
