package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.allImageNameList
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

/** 图片文件的回收：只有没有任何单品再引用时才删除文件。 */
internal object ItemImageFileLifecycle {
    suspend fun deleteIfUnreferenced(
        context: Context,
        imageIdentifier: String,
        candidates: List<ItemModel>,
        logPrefix: String
    ): Boolean {
        if (candidates.any { imageIdentifier in it.allImageNameList() || imageIdentifier in it.remarkImgs.orEmpty().split(",") }) {
            Logger.d(logPrefix, "图片仍被引用，保留文件: $imageIdentifier")
            return false
        }
        return ImageStorageUtils.deleteImageWithName(context, imageIdentifier)
    }
}
