/*
 * Action that moves the container's current item to trash through its view model.
 */
package com.torlenor.wardrobe.ui.itemcontainer

internal class MoveCurrentItemToTrashAction(
    private val itemContainer: ItemContainerFragment,
) : () -> Unit {
    override fun invoke() {
        itemContainer.viewModel.moveCurrentItemToTrash()
    }
}
