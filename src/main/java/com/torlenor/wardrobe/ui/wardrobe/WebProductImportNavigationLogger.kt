/*
 * Logs a warning tagged WardrobeFragment when an import navigation is cancelled, including only
 * the current destination id, which may be null.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.utils.Logger

internal object WebProductImportNavigationLogger : (Int?) -> Unit {
    override fun invoke(currentDestination: Int?) {
        Logger.w("WardrobeFragment", "淘宝导入页跳转取消: currentDestination=$currentDestination")
    }
}
