package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PinMatchCoverRenderer
import com.torlenor.wardrobe.utils.StickerDataSerializer
import java.util.concurrent.CancellationException
import javax.inject.Singleton

@Singleton
class ItemRepository(
    homeDataCache: HomeDataCache,
    timelineLogUpdateNotifier: TimelineLogUpdateNotifier,
    private val context: Context,
    private val itemDao: ItemDao,
    private val wearLogDao: WearLogDao,
    private val matchItemDao: MatchItemDao,
    private val inspirationRepository: InspirationRepository
) : BaseRepository<ItemModel, ItemDao>(
    homeDataCache,
    timelineLogUpdateNotifier,
    { deleteAll() }
) {

    // The main image comes first, then remark and extra images. Blank names are ignored and each
    // name appears once.
    private fun collectItemImageNames(item: ItemModel): List<String> {
        return buildList {
            item.imgName?.takeIf { it.isNotBlank() }?.let(::add)
            addAll(parseImageNames(item.remarkImgs))
            addAll(parseImageNames(item.extraImgNames))
        }.distinct()
    }

    private fun collectMatchImageNames(match: MatchItemModel): List<String> {
        return buildList {
            match.imgName?.takeIf { it.isNotBlank() }?.let(::add)
            addAll(parseImageNames(match.remarkImgs))
        }.distinct()
    }

    private fun parseImageNames(rawValue: String?): List<String> {
        return rawValue
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()
    }

    // Unparsable entries are skipped and duplicates are kept once, in first-seen order. For
    // example, "5, 2,a,5" gives [5, 2].
    private fun parseLongIds(rawValue: String?): List<Long> {
        return rawValue
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?.distinct()
            .orEmpty()
    }

    // Non-positive and non-numeric entries are dropped. For example, " 3,0,x,3" gives {3}.
    private fun parseItemColorIds(rawValue: String?): Set<Long> {
        return rawValue
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull()?.takeIf { colorId -> colorId > 0 } }
            ?.toSet()
            .orEmpty()
    }

    private fun throwOnRepositoryError(result: DataResult<*>) {
        if (result is DataResult.Error) {
            throw result.exception
        }
    }

    private suspend fun detachItemFromMarkMatch(match: MatchItemModel, itemId: Long) {
        // Every copy of itemId is removed. An empty remainder is saved as null.
        val remainingIds = parseLongIds(match.relatedItemIDs).filterNot { it == itemId }
        matchItemDao.update(
            match.copy(relatedItemIDs = remainingIds.joinToString(",").ifEmpty { null })
        )
    }

    private suspend fun detachItemFromPinMatch(
        match: MatchItemModel,
        itemId: Long,
        remainingIds: List<Long>
    ): MatchItemModel {
        // Only ITEM stickers for this item are dropped. Other sticker types and other items'
        // stickers stay in itemsInfo.
        val remainingStickers = StickerDataSerializer.deserializeStickers(match.itemsInfo)
            .filterNot { it.type == StickerType.ITEM && it.itemID == itemId }
        val updatedMatch = match.copy(
            itemsInfo = StickerDataSerializer.serializeStickers(remainingStickers),
            relatedItemIDs = remainingIds.joinToString(",").ifEmpty { null }
        )
        matchItemDao.update(updatedMatch)
        return updatedMatch
    }

    private suspend fun regeneratePinMatchCover(match: MatchItemModel) {
        try {
            val oldCoverImageName = match.imgName
            val generatedCoverImageName = PinMatchCoverRenderer.regenerateCoverImage(
                context = context,
                match = match,
                generateImageName = { prefix -> ImageStorageUtils.generateImageName(context, prefix) }
            ) ?: return
            matchItemDao.update(match.copy(imgName = generatedCoverImageName))
            // The previous cover is removed only once the match points at the new one.
            if (
                !oldCoverImageName.isNullOrBlank() &&
                oldCoverImageName != generatedCoverImageName
            ) {
                ImageStorageUtils.deleteImageWithName(context, oldCoverImageName)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("ItemRepository", "重生成拼图封面失败: matchId=${match.ID}", e)
        }
    }

    // Deletes a match everywhere it is referenced: back-links on its items, wear logs that name it
    // directly or through a related ID, and inspirations. The row itself goes last. The returned
    // image names are left for the caller to remove from storage.
    private suspend fun deleteMatchPermanently(match: MatchItemModel): List<String> {
        parseLongIds(match.relatedItemIDs)
            .forEach { itemId ->
                val currentItem = itemDao.getById(itemId) ?: return@forEach
                val updatedRelatedMatchIds = parseLongIds(currentItem.match)
                    .filterNot { it == match.ID }
                    .joinToString(",")
                    .ifEmpty { null }
                itemDao.update(
                    copyItemForUpdate(currentItem).apply {
                        this.match = updatedRelatedMatchIds
                    }
                )
            }
        wearLogDao.deleteByMatchID(match.ID)
        wearLogDao.deleteByRelatedMatchID(match.ID.toString())
        // An inspiration error is raised as an exception before the match row is deleted, so the
        // match is never removed while inspirations still point at it.
        throwOnRepositoryError(
            inspirationRepository.removeMatchIdsFromInspirations(match.wardrobeID, listOf(match.ID))
        )
        matchItemDao.delete(match)
        return collectMatchImageNames(match)
    }

}
