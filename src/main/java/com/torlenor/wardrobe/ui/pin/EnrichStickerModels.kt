/*
 * Normalizes each sticker's image file name in place: the name is sanitized, resolved to the
 * stored file name, and then checked for existence. ITEM and MARK stickers whose image is missing
 * fall back to the linked item's image name from the repository. Those lookups are cached per
 * itemID for this call only, and the fallback name goes through the same sanitize-and-resolve
 * steps. Stickers still without an image are counted into one warning, and the same list object is
 * returned.
 */
package com.torlenor.wardrobe.ui.pin

import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.data.repository.getData
import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

/** 为贴纸模型补全 / 解析图片文件名。 */
suspend fun enrichStickerModels(models: List<StickerItemModel>, activity: PinEditorActivity): List<StickerItemModel> {
    val itemImageCache = mutableMapOf<Long, String?>()
    var missingCount = 0

    models.forEach { model ->
        model.imgName = model.imgName?.let { ImagePathCompat.sanitize(it) } ?: model.imgName
        model.imgName = model.imgName?.let { ImagePathManager.getActualImageFileName(activity, it) } ?: model.imgName

        var imageExists =
            !model.imgName.isNullOrBlank() && ImageStorageUtils.imageExists(activity, model.imgName)

        // Only ITEM or MARK stickers with a positive itemID get the repository fallback; any other
        // missing sticker is counted as missing right away.
        if ((model.type == StickerType.ITEM || model.type == StickerType.MARK) && model.itemID > 0 && !imageExists) {
            // getOrPut does not keep a null result, so an item with no image name is fetched again
            // each time it recurs.
            val cachedImg = itemImageCache.getOrPut(model.itemID) {
                activity.itemRepository.getItemById(model.itemID).getData()?.imgName
            }

            if (!cachedImg.isNullOrBlank()) {
                model.imgName = ImagePathCompat.sanitize(cachedImg) ?: cachedImg
                model.imgName = ImagePathManager.getActualImageFileName(activity, model.imgName) ?: model.imgName
                imageExists =
                    !model.imgName.isNullOrBlank() && ImageStorageUtils.imageExists(activity, model.imgName)
            } else {
                Logger.w("PinEditor", "Item image not found for itemID=${model.itemID}")
            }
        }

        // This is counted after the fallback, so a sticker repaired by the item lookup is not
        // reported.
        if (!imageExists) {
            missingCount++
        }
    }

    if (missingCount > 0) {
        Logger.w("PinEditor", "$missingCount sticker(s) missing image after enrichment")
    }

    return models
}
