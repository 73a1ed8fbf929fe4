/*
 * Applies a saved item as the fragment's current item, refreshes the page if its view exists, and
 * confirms with a toast.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.widget.Toast

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger

internal class CoverImageReplacer(
    private val fragment: ItemImageManagerFragment,
    private val updatedItem: ItemModel,
    private val appContext: Context
) {
    fun show() {
        // Set first so the model stays current even if rendering is skipped or throws.
        fragment.itemModel = updatedItem
        try {
            if (fragment._binding != null) {
                fragment.renderItem(updatedItem)
            }
        } catch (exception: Exception) {
            // A render failure is only logged, and the toast below still shows.
            Logger.w("ItemImageManagerFragment", "主图已保存，但页面刷新失败", exception)
        }
        Toast.makeText(appContext, R.string.item_flow_main_image_updated, Toast.LENGTH_SHORT).show()
    }
}
