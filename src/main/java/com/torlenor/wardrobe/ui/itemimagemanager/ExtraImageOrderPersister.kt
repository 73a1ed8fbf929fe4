/*
 * Saves a reordered list of extra image names onto an item, writes the item to the database and
 * reports success as a Boolean. The in-memory field goes back to the old names whenever the write
 * did not complete.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ExtraImageOrderPersister(
    private val item: ItemModel,
    private val newOrder: List<String>,
    private val oldExtraNames: String?,
    private val fragment: ItemImageManagerFragment
) {
    suspend fun persist(): Boolean {
        var databaseUpdated = false
        return try {
            val names = newOrder.joinToString(",")
            // Names are comma-joined, so ["a","b"] becomes "a,b". An empty list gives a blank
            // string, which is stored as null.
            item.extraImgNames = names.ifBlank { null }
            // The database write must finish even if the caller is cancelled
            withContext(NonCancellable) {
                fragment.itemDao.update(item)
                databaseUpdated = true
            }
            true
        } catch (exception: CancellationException) {
            // The old names are restored only if the write never finished, then the exception is
            // rethrown so cancellation still propagates.
            if (!databaseUpdated) {
                item.extraImgNames = oldExtraNames
            }
            throw exception
        } catch (exception: Exception) {
            // Once the database holds the new order, a later failure is only logged and still
            // counts as saved.
            if (databaseUpdated) {
                Logger.e(
                    "ItemImageManagerFragment",
                    "附图顺序已保存，但刷新图片管理页失败",
                    exception
                )
                true
            } else {
                item.extraImgNames = oldExtraNames
                Logger.e("ItemImageManagerFragment", "保存附图顺序失败", exception)
                false
            }
        }
    }
}
