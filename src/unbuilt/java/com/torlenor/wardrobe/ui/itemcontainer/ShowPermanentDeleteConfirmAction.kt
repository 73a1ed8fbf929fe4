package com.torlenor.wardrobe.ui.itemcontainer

private class ShowPermanentDeleteConfirmAction(
    private val itemContainer: ItemContainerFragment,
) : () -> Unit {
    /**
     * Opens the confirmation dialog only; nothing is deleted at this step.
     */
    override fun invoke() {
        itemContainer.showPermanentDeleteConfirmDialog()
    }
}
