package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    internal val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {

    /**
     * 修复没有关联到有效衣柜的孤儿单品
     * @param newWardrobeID 要设置的衣柜ID
     * @return 修复的单品数量
     */
    suspend fun fixInvalidWardrobeID(newWardrobeID: Long): DataResult<Int> =
        safeCall { itemDao.fixInvalidWardrobeID(newWardrobeID) }

    // ==================== 【关联搭配】相关方法 ====================

    /**
     * 添加单品关联搭配
     * @param itemID 单品ID
     * @param matchID 要关联的搭配ID
     * @return 是否成功
     */
    suspend fun addRelatedMatch(itemID: Long, matchID: Long): Boolean {
        return try {
            // 获取单品
            val itemResult = getItemById(itemID)
            if (itemResult !is DataResult.Success || itemResult.data == null) {
                Logger.w("ItemRepo", "单品不存在: $itemID")
                return false
            }

            val item = itemResult.data

            // 解析现有的关联搭配ID
            val existingMatches = item.match?.let {
                // Parsing is lenient: spaces around IDs are trimmed and empty entries from ",," or
                // a trailing comma are dropped, so "3, ,5," yields ["3","5"].
                it.split(",").map { id -> id.trim() }.filter { id -> id.isNotEmpty() }
            } ?: emptyList()

            // 检查是否已存在
            val matchIDString = matchID.toString()
            // Adding an ID already present returns true without writing, so repeated calls keep
            // the list free of duplicates.
            if (matchIDString in existingMatches) {
                return true // 已存在，无需添加
            }

            // 添加新的关联
            val updatedMatches = existingMatches + matchIDString
            // Order is kept and the new ID goes last: "3,5" plus 7 becomes "3,5,7". The rewrite
            // also normalizes the stored string, so " 3,,5" is saved as "3,5,7".
            val newMatchString = updatedMatches.joinToString(",")

            // 更新数据库
            val updatedItem = copyItemForUpdate(item).apply { match = newMatchString }
            val updateResult = updateItem(updatedItem)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "更新单品关联搭配失败: itemID=$itemID")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "添加关联搭配失败: itemID=$itemID, matchID=$matchID", e)
            false
        }
    }

    /**
     * 移除单品关联搭配
     * @param itemID 单品ID
     * @param matchID 要移除的搭配ID
     * @return 是否成功
     */
    suspend fun removeRelatedMatch(itemID: Long, matchID: Long): Boolean {
        return try {
            // 获取单品
            val itemResult = getItemById(itemID)
            if (itemResult !is DataResult.Success || itemResult.data == null) {
                Logger.w("ItemRepo", "单品不存在: $itemID")
                return false
            }

            val item = itemResult.data

            // 解析现有的关联搭配ID
            val existingMatches = item.match?.let {
                it.split(",").map { id -> id.trim() }.filter { id -> id.isNotEmpty() }
            } ?: emptyList()

            // 检查是否存在
            val matchIDString = matchID.toString()
            // Removing an ID that is not present counts as success and writes nothing.
            if (matchIDString !in existingMatches) {
                return true // 不存在，无需移除
            }

            // 移除关联
            val updatedMatches = existingMatches.filter { it != matchIDString }
            // When the last ID is removed the field is stored as null rather than "", which
            // parsing also reads as an empty list.
            val newMatchString = if (updatedMatches.isEmpty()) null else updatedMatches.joinToString(",")

            // 更新数据库
            val updatedItem = copyItemForUpdate(item).apply { match = newMatchString }
            val updateResult = updateItem(updatedItem)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "更新单品关联搭配失败: itemID=$itemID")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "移除关联搭配失败: itemID=$itemID, matchID=$matchID", e)
            false
        }
    }

    /**
     * 批量更新单品的关联搭配
     * @param itemUpdates 单品ID到新的关联搭配字符串的映射
     * @return 是否成功
     */
    suspend fun updateRelatedMatches(itemUpdates: Map<Long, String?>): Boolean {
        return try {
            val itemsToUpdate = mutableListOf<ItemModel>()

            // 收集所有需要更新的单品
            for ((itemID, newMatchString) in itemUpdates) {
                val itemResult = getItemById(itemID)
                if (itemResult is DataResult.Success && itemResult.data != null) {
                    val updatedItem = copyItemForUpdate(itemResult.data).apply { match = newMatchString }
                    itemsToUpdate.add(updatedItem)
                } else {
                    // Missing IDs are skipped instead of failing the batch, so the rest are still
                    // written.
                    Logger.w("ItemRepo", "跳过不存在的单品: $itemID")
                }
            }

            // With nothing to write, the result is still true, as with an empty map or only
            // missing IDs.
            if (itemsToUpdate.isEmpty()) {
                Logger.w("ItemRepo", "没有需要更新的单品")
                return true
            }

            // 批量更新
            val updateResult = updateItems(itemsToUpdate)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "批量更新单品关联搭配失败")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "批量更新关联搭配失败", e)
            false
        }
    }

}
