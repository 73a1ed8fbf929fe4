/*
 * Function object that puts the item overview fragment into selection mode when invoked.
 */
package com.torlenor.wardrobe.ui.itemoverview

/** Enters item selection mode. */
private class EnterSelectionModeAction(
    private val fragment: ItemOverviewFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.enterSelectionMode()
    }
}
