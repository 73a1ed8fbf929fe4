/*
 * A shared no-op callback that ignores the success flag.
 */
package com.torlenor.wardrobe.ui.itemcontainer

internal object AddBatchImagesCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = Unit
}
