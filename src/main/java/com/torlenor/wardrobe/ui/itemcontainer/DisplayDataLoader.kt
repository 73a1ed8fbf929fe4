/*
 * Applies one pushed display-data result to one detail fragment, sending the view model's current
 * loading and error state with it, and clears the item's in-flight push mark on every call.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.ui.itemdetail.ItemDetailFragment

// 收到新的详情数据时更新显示，并清理推送标记
internal class DisplayDataLoader(
    private val itemId: Long,
    private val itemContainer: ItemContainerFragment,
    private val detailFragment: ItemDetailFragment
) : (ItemDisplayData?) -> Unit {
    override fun invoke(displayData: ItemDisplayData?) {
        try {
            // Null data, or data for a different item ID, leaves the fragment unchanged.
            if (displayData != null && displayData.itemId == itemId) {
                // An unset loading value counts as not loading.
                val isLoading = itemContainer.viewModel.isLoading.value ?: false
                val errorMessage = itemContainer.viewModel.errorMessage.value
                detailFragment.updateData(data = displayData)
                detailFragment.updateLoadingState(isLoading = isLoading)
                detailFragment.updateErrorMessage(error = errorMessage)
            }
        } finally {
            // Because this is in finally, the mark is removed even if one of the updates throws.
            itemContainer.displayDataPushesInFlight.remove(element = itemId)
        }
    }
}
