/*
 * Undoes a failed item save by deleting the formal image files reserved for it. It then records in
 * the draft store which of those files could not be removed. The store's updated session snapshot,
 * or its error, is returned as a Result.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.content.Context
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.Logger
import java.io.File

internal suspend fun compensateFailedCreationSave(
    model: ItemContainerViewModel,
    context: Context,
    reservedFormalFileNames: List<String>,
    sessionId: String,
    attemptId: String,
): Result<ItemCreationDraftStore.SessionSnapshot> {
    val imagesDir = ImagePathManager.getOriginalImagesDirectory(context)
    // Keeps only names whose file still exists and could not be deleted, so missing files count as
    // cleaned. E.g. reserved [a, b, c] with b absent and c undeletable yields [c].
    val failedCleanupFileNames = reservedFormalFileNames.filter { fileName ->
        val imageFile = File(imagesDir, fileName)
        imageFile.exists() && !ImageStorageUtils.deleteImageWithName(context, fileName)
    }
    // A store failure is logged and returned inside the Result instead of thrown.
    return runCatching {
        model.itemCreationDraftStore.updateFailedAttempt(
            sessionId = sessionId,
            attemptId = attemptId,
            remainingFormalFileNames = failedCleanupFileNames,
        )
    }.onFailure { throwable ->
        Logger.e(
            "ItemContainerViewModel",
            "记录新建单品保存补偿结果失败",
            throwable,
        )
    }
}
