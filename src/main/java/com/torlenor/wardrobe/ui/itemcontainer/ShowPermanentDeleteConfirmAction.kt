/*
 * Action that asks the container to show its permanent-delete confirmation dialog.
 */
package com.torlenor.wardrobe.ui.itemcontainer

internal class ShowPermanentDeleteConfirmAction(
    private val itemContainer: ItemContainerFragment,
) : () -> Unit {
    override fun invoke() {
        itemContainer.showPermanentDeleteConfirmDialog()
    }
}
