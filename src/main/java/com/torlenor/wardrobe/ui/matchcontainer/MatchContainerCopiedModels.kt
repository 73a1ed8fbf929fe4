/*
 * Copies each picked image into internal storage under a generated name and builds one match model
 * per image for the current wardrobe, with an optional initial occasion and related item. Names go
 * into the caller's list as they are made, and a failed copy throws, ending the build.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import com.torlenor.wardrobe.data.model.MarkImgPosition
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.utils.StickerDataSerializer

internal suspend fun MatchContainerViewModel.buildCopiedModels(
    validImagePaths: List<String>,
    context: Context,
    baseTimestamp: Long,
    copiedImageNames: MutableList<String>,
    currentWardrobeId: Long,
    initialOccasion: OccassionModel?,
    initialRelatedItemId: Long?
): List<MatchItemModel> {
    val models = mutableListOf<MatchItemModel>()

    // Names join the shared timestamp and the list index, so they differ within one call;
    // timestamp 1700, index 2 and extension jpg give 1700_2.jpg.
    validImagePaths.forEachIndexed { index, sourceImagePath ->
        val imgName = "${baseTimestamp}_$index.${resolveImageExtension(context, sourceImagePath)}"
        // The name is recorded before copying, so after a throw the caller's list still holds the
        // failed name.
        copiedImageNames.add(imgName)

        // Throwing here discards every model built so far.
        if (!copyImageToInternalStorage(context, sourceImagePath, imgName)) {
            throw IllegalStateException("无法复制图片: $sourceImagePath")
        }

        models.add(
            MatchItemModel().apply {
                wardrobeID = currentWardrobeId
                type = 1
                this.imgName = imgName
                name = ""

                // Without an occasion, both occasion fields keep their defaults.
                initialOccasion?.let {
                    occassionIDs = it.ID.toString()
                    occassionBitMask = it.bitMask
                }

                // Mark sticker for the related item, centred and pointing right
                initialRelatedItemId?.let { relatedItemId ->
                    relatedItemIDs = relatedItemId.toString()
                    itemsInfo = StickerDataSerializer.serializeStickers(
                        listOf(
                            StickerItemModel(
                                type = StickerType.MARK,
                                itemID = relatedItemId,
                                centerX = 0.5f,
                                centerY = 0.5f,
                                radian = 0.0f,
                                pinchScale = 1.0f,
                                direction = MarkImgPosition.RIGHT
                            )
                        )
                    )
                }
            }
        )
    }

    // Models follow the order of validImagePaths, one per path.
    return models
}
