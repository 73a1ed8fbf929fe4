/*
 * Removes one extra image name from an item and passes commitExtraImageDeletion a database update
 * and a file deletion. A flag set right after the update decides how any failure is handled.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/** 删除指定位置的附图，并根据是否已提交数据库决定数据库回滚或文件清理策略。 */
internal suspend fun ItemImageManagerFragment.deleteExtraImageAt(
    currentNames: List<String>,
    position: Int,
    item: ItemModel,
    appContext: Context
): Boolean {
    // Position must index currentNames; an out-of-range value throws here, before the try, so
    // nothing needs rolling back.
    val imageName = currentNames[position]
    val initialExtraImgNames = item.extraImgNames
    val databaseUpdated = Ref.BooleanRef()
    return try {
        val updatedNames = currentNames.toMutableList().apply {
            removeAt(position)
        }
        // Example: ["a","b"] with position 0 stores "b"; removing the only name gives a blank
        // string, stored as null.
        item.extraImgNames = updatedNames
            .joinToString(",")
            .ifBlank { null }
        commitExtraImageDeletion(
            commitDatabase = {
                itemDao.update(item)
                databaseUpdated.element = true
            },
            deleteImageFile = {
                ImageStorageUtils.deleteImageWithName(appContext, imageName)
            }
        )
        true
    } catch (e: CancellationException) {
        if (!databaseUpdated.element) {
            item.extraImgNames = initialExtraImgNames
        }
        throw e
    } catch (e: Exception) {
        // Once the row is saved, a later failure still returns true, since the stored row already
        // lacks the name.
        if (databaseUpdated.element) {
            Logger.e(
                "ItemImageManagerFragment",
                "附图记录已删除，但清理图片文件失败",
                e
            )
            true
        } else {
            item.extraImgNames = initialExtraImgNames
            Logger.e("ItemImageManagerFragment", "删除附图失败", e)
            false
        }
    }
}
