package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// This file shows part of the ItemRepository class: the wardrobe, category and ordering
// operations that move or copy items, and the cleanup of copied images.
// Members from other parts that this code uses:
//   suspend fun loadExistingItems(itemIds: Collection<Long>): List<ItemModel>
//   class TargetWardrobeMappingCache(targetWardrobeId: Long)
@Singleton
class ItemRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {

    suspend fun updateGlobalOrder(itemID: Long, order: Long): DataResult<Unit> = safeCall {
        itemDao.updateGlobalOrder(itemID, order)
    }

    suspend fun moveToWardrobe(itemID: Long, newWardrobeID: Long): DataResult<Unit> = safeCall {
        database.withTransaction { moveToWardrobeTransaction(itemID, newWardrobeID) }
    }

    suspend fun moveItemsToCategory(
        itemIds: Collection<Long>,
        classId: Long,
        subClassId: Long?,
    ): DataResult<Int> = safeCall {
        moveItemsToCategoryBlock(itemIds, classId, subClassId)
    }

    suspend fun moveItemsToWardrobe(
        itemIds: Collection<Long>,
        targetWardrobeId: Long,
    ): DataResult<Int> =
        try {
            if (itemIds.isEmpty()) DataResult.Success(0)
            else {
                val items = loadExistingItems(itemIds)
                // Ids that no longer exist are dropped by loadExistingItems. The call fails only
                // when none of them remain, and the count returned is the number of items found.
                if (items.isEmpty()) throw IllegalArgumentException("未找到要移动的单品")
                // The whole batch is rejected if any item is already in the target wardrobe;
                // nothing is moved in that case.
                items.forEach { item ->
                    if (item.wardrobeID == targetWardrobeId) throw IllegalArgumentException("请选择其他衣橱")
                }
                // One mapping cache and one assignment map are shared by every item in the batch,
                // so each source category is resolved in the target wardrobe only once.
                val mappingCache = TargetWardrobeMappingCache(targetWardrobeId)
                val categoryAssignments = linkedMapOf<Long, Long>()
                val imagesToOverwrite = linkedSetOf<String>()
                val imagesToAdd = linkedSetOf<String>()
                val imagesToDelete = mutableListOf<String>()
                database.withTransaction {
                    moveItemsToWardrobeTransaction(
                        items = items,
                        imagesToOverwrite = imagesToOverwrite,
                        imagesToAdd = imagesToAdd,
                        imagesToDelete = imagesToDelete,
                        targetWardrobeId = targetWardrobeId,
                        categoryAssignments = categoryAssignments,
                        mappingCache = mappingCache,
                    )
                }
                // Image cleanup runs only after the transaction has committed, and under
                // NonCancellable so that cancelling the caller cannot leave it half done. If the
                // transaction throws, this line is skipped and no files are touched.
                withContext(NonCancellable) { cleanupMovedItems(imagesToAdd, imagesToDelete) }
                DataResult.Success(items.size)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DataResult.Error(e)
        }

    suspend fun copyItemsToWardrobe(
        itemIds: Collection<Long>,
        targetWardrobeId: Long,
    ): DataResult<Int> {
        if (itemIds.isEmpty()) return DataResult.Success(0)
        // This list is declared outside the try so that both catch branches can delete whatever
        // files the transaction created before it failed.
        val createdImages = mutableListOf<String>()
        return try {
            val items = loadExistingItems(itemIds)
            if (items.isEmpty()) throw IllegalArgumentException("未找到要复制的单品")
            items.forEach { item ->
                if (item.wardrobeID == targetWardrobeId) throw IllegalArgumentException("请选择其他衣橱")
            }
            val mappingCache = TargetWardrobeMappingCache(targetWardrobeId)
            val categoryAssignments = linkedMapOf<Long, Long>()
            database.withTransaction {
                copyItemsToWardrobeTransaction(
                    items = items,
                    createdImages = createdImages,
                    targetWardrobeId = targetWardrobeId,
                    categoryAssignments = categoryAssignments,
                    mappingCache = mappingCache,
                )
            }
            DataResult.Success(items.size)
        } catch (e: CancellationException) {
            // Images copied before the failure have no committed rows pointing to them, so they
            // are deleted before the exception is rethrown.
            cleanupCopiedImages(createdImages)
            throw e
        } catch (e: Exception) {
            cleanupCopiedImages(createdImages)
            DataResult.Error(e)
        }
    }

    private suspend fun cleanupCopiedImages(imageNames: Collection<String>) {
        // Deletion runs under NonCancellable so cleanup still completes when it is reached from
        // the cancellation path.
        withContext(NonCancellable) { deleteImageFiles(imageNames) }
    }

}
