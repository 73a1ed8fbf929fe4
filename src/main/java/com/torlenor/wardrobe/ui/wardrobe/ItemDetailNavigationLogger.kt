/*
 * Logs a warning tagged WardrobeFragment when a navigation is cancelled, printing the current
 * destination id, which may be null, beside the expected wardrobe id.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

internal object ItemDetailNavigationLogger : (Int?) -> Unit {
    override fun invoke(currentDestination: Int?) {
        Logger.w(
            "WardrobeFragment",
            "新增单品跳转取消: currentDestination=$currentDestination, expected=${R.id.navigation_wardrobe}"
        )
    }
}
