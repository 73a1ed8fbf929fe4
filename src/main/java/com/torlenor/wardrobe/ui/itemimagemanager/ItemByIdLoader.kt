/*
 * Fetches one item by a fixed id from the fragment's DAO, giving null when the DAO finds none.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import com.torlenor.wardrobe.data.model.ItemModel

internal class ItemByIdLoader(
    private val fragment: ItemImageManagerFragment,
    private val itemId: Long
) {
    suspend fun load(): ItemModel? {
        return fragment.itemDao.getItemById(itemId)
    }
}
