/*
 * Logs a warning with the caller's message when navigation is skipped because the app is not on
 * the item container destination.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

// 导航被跳过时记录当前目的地 ID 与期望的目的地 ID
private class CurrentDestinationLogger(
    private val skippedMessage: String,
) : (Int?) -> Unit {
    override fun invoke(currentDestinationId: Int?) {
        // A null current destination prints as "null" in the message.
        val expectedDestinationId = R.id.navigation_item_container
        Logger.w(
            "ItemContainerFragment", "$skippedMessage: currentDestination=$currentDestinationId, expected=$expectedDestinationId"
        )
    }
}
