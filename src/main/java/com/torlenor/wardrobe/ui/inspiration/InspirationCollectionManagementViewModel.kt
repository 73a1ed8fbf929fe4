/*
 * Carries out the data operations for the inspiration collection management screen on top of the
 * inspiration repository. Loading pairs each collection of a wardrobe with the number of
 * inspirations that reference it, counted in memory from a full fetch of that wardrobe's
 * inspirations. Renaming fetches the collection and then writes it back. Adding builds a new model
 * stamped with the current time, while deleting and reordering go straight to the repository.
 * Calls scoped to a wardrobe expect the wardrobe id as the first vararg.
 */
package com.torlenor.wardrobe.ui.inspiration

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.InspirationRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.inspiration.model.InspirationCollectionManagementItem
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * 灵感集管理 ViewModel
 * 用于管理灵感集的增删改查操作和拖拽排序
 */
@HiltViewModel
class InspirationCollectionManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val inspirationRepository: InspirationRepository
) : BaseManagementViewModel<InspirationCollectionManagementItem>() {

    override suspend fun loadData(vararg args: Any?): DataResult<List<InspirationCollectionManagementItem>> {
        // Precondition: args[0] must be a non-null Long, otherwise the cast or the index throws.
        val wardrobeId = args[0] as Long
        
        // 先获取灵感集列表，然后统计每个灵感集下的灵感数量
        val collectionsResult = inspirationRepository.getCollections(wardrobeId)
        // An Error returns early with its exception, and Loading counts as an empty list, which
        // gives a Success with no items.
        val collections = when (collectionsResult) {
            is DataResult.Success -> collectionsResult.data
            is DataResult.Error -> return DataResult.Error(collectionsResult.exception)
            is DataResult.Loading -> emptyList()
        }
        // Runs only after the collections fetch, and if it fails the collection list is thrown
        // away and the error is returned.
        val allInspirationsResult = inspirationRepository.getInspirations(wardrobeId)
        val allInspirations = when (allInspirationsResult) {
            is DataResult.Success -> allInspirationsResult.data
            is DataResult.Error -> return DataResult.Error(allInspirationsResult.exception)
            is DataResult.Loading -> emptyList()
        }
        // For inspirations with collectionIDs [1, 1, 3], this gives {1: 2, 3: 1}, and collection 2
        // then gets 0 from the elvis fallback. Counts for IDs that match no collection are simply
        // unused.
        val inspirationCounts = allInspirations.groupingBy { it.collectionID }.eachCount()
        return DataResult.Success(collections.map { collection ->
            val count = inspirationCounts[collection.ID] ?: 0
            InspirationCollectionManagementItem(collection, count)
        })
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Unit> {
        val collectionResult = inspirationRepository.getCollectionById(itemId)
        // A missing collection gives an Error with a localized message, and Loading returns
        // Success without writing anything.
        return when (collectionResult) {
            is DataResult.Success -> {
                val collection = collectionResult.data
                if (collection == null) {
                    DataResult.Error(IllegalArgumentException(
                        context.localizedString(R.string.leftovers_inspiration_collection_not_found)
                    ))
                } else {
                    // Changes the fetched object in place, and the result of updateCollection
                    // becomes the return value.
                    collection.name = newName
                    inspirationRepository.updateCollection(collection)
                }
            }
            is DataResult.Error -> DataResult.Error(collectionResult.exception)
            is DataResult.Loading -> DataResult.Success(Unit)
        }
    }

    override suspend fun addNewItem(name: String, vararg args: Any?): DataResult<Long> {
        val wardrobeId = args[0] as Long
        // Only the timestamp, name and wardrobe are set, and the name is stored as given, without
        // trimming.
        val inspirationCollectionModel = InspirationCollectionModel(
            lastUpdateTimestamp = TimeUtils.getCurrentTimestampMillis(),
            name = name,
            wardrobeID = wardrobeId
        )
        return inspirationRepository.insertCollection(inspirationCollectionModel)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<Unit> {
        return inspirationRepository.deleteCollection(itemId)
    }

    /**
     * 更新灵感集排序顺序
     * @param reorderedList 重新排序后的列表
     */
    override suspend fun updateItemOrder(reorderedList: List<InspirationCollectionManagementItem>): DataResult<Unit> {
        // The new order is carried only by the position of each item in the list, and the
        // inspiration counts are dropped.
        val collections = reorderedList.map { it.collection }
        return inspirationRepository.updateCollectionOrder(collections)
    }
}
