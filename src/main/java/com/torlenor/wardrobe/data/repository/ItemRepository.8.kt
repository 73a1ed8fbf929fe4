package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {

    /**
     * 将单品移入回收站，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun moveToTrash(itemID: Long, trashTime: Long): DataResult<Unit> {
        return safeCall {
            // A missing item ends the call as a success with nothing changed.
            val item = itemDao.getById(itemID) ?: return@safeCall
            // Dates are collected before the transaction, while the item's calendar links still
            // reflect its old state, so covers that depended on it can be rechecked afterwards.
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                moveToTrashTransaction(itemID, trashTime)
            }

            // Cover cleanup runs after the transaction commits, so it sees the item's new state;
            // it is not part of the atomic step.
            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    /**
     * 将单品移入存档区，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun moveToMemory(itemID: Long): DataResult<Unit> {
        return safeCall {
            val item = itemDao.getById(itemID) ?: return@safeCall
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                moveToMemoryTransaction(itemID)
            }

            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    /**
     * 从回收站或存档区恢复单品，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun restoreItem(itemID: Long): DataResult<Unit> {
        return safeCall {
            val item = itemDao.getById(itemID) ?: return@safeCall
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                restoreItemTransaction(itemID)
            }

            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    suspend fun getTrashItems(wardrobeID: Long): DataResult<List<ItemModel>> {
        return safeCall { itemDao.getTrashItems(wardrobeID) }
    }

    suspend fun getMemoryItems(wardrobeID: Long): DataResult<List<ItemModel>> {
        return safeCall { itemDao.getMemoryItems(wardrobeID) }
    }

    suspend fun deleteExpiredTrashItems(retentionDays: Int = 30): DataResult<Int> {
        return try {
            // Uses 24L so the product is computed in Long; for the default 30 days this is
            // 2,592,000,000 ms, which would overflow an Int.
            val cutoffTime = System.currentTimeMillis() - retentionDays * 24L * 60 * 60 * 1000
            val expiredItems = itemDao.getTrashItemsForAutoCleanup()
                .filter { item ->
                    val normalizedTrashTime = TimeUtils.ensureMilliseconds(item.trashTime)
                    // Only trash times from 1 up to but not including cutoff count as expired; a
                    // zero trashTime is never auto-deleted. Normalizing first lets values stored
                    // in seconds compare with the millisecond cutoff.
                    normalizedTrashTime in 1 until cutoffTime
                }

            // A failed item is logged and skipped; the count holds only successful deletions.
            var deletedCount = 0
            expiredItems.forEach { item ->
                when (val result = deleteItemPermanently(context, item)) {
                    is DataResult.Success -> deletedCount++
                    is DataResult.Error -> Logger.e(
                        "ItemRepository",
                        "自动清理回收站单品失败: itemId=${item.id}",
                        result.exception
                    )
                    DataResult.Loading -> Unit
                }
            }
            DataResult.Success(deletedCount)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

}
