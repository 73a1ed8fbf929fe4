package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.CalendarCoverDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.purchaseDateComparator
import com.torlenor.wardrobe.utils.purchaseDateMillis
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.io.copyTo

@Singleton
class ItemRepository @Inject constructor(
    dao: ItemDao,
    private val context: Context,
    private val wearLogDao: WearLogDao,
    private val calendarCoverDao: CalendarCoverDao
) : BaseRepository<ItemModel, ItemDao>(dao) {

    companion object

    // Drops calendar covers that point to no wear log, or to one no longer logged on that date.
    private suspend fun cleanupInvalidCalendarCoversForDates(wardrobeId: Long, dates: Set<String>) {
        dates.forEach { date ->
            val cover = calendarCoverDao.getByWardrobeAndDate(wardrobeId, date) ?: return@forEach
            if (cover.wearLogID <= 0L) {
                calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
                return@forEach
            }
            val hasMatchingLog = wearLogDao.getCalendarLogsForDate(date, wardrobeId)
                .any { it.ID == cover.wearLogID }
            if (!hasMatchingLog) {
                calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
            }
        }
    }

    private suspend fun buildCopiedItem(
        source: ItemModel,
        targetWardrobeId: Long,
        createdImageNames: MutableList<String>
    ): ItemModel = copyItemForUpdate(source).apply {
        ID = 0L
        wardrobeID = targetWardrobeId
        createDate = TimeUtils.getCurrentTimestampMillis()
        // Image files are copied, never shared, so deleting or editing the copy's images leaves
        // the source item's images untouched.
        imgName = copySingleImage(source.imgName, createdImageNames)
        remarkImgs = copyImageList(source.remarkImgs, createdImageNames)
        extraImgNames = copyImageList(source.extraImgNames, createdImageNames)
        trash = false
        trashTime = 0L
        memory = false
        archivedBySoldStatus = false
        match = null
        wearCount = 0
        avgPrice = 0f
        relatedMatchCount = 0
        className = null
        subclassName = null
        brandName = null
        locationName = null
        recent = null
        colorHexs = null
    }

    private suspend fun buildCopiedWearLog(
        source: WearLogModel,
        newItemId: Long,
        targetWardrobeId: Long,
        sortIndex: Long,
        createdImageNames: MutableList<String>
    ): WearLogModel = copyWearLogForUpdate(source).apply {
        ID = 0L
        itemID = newItemId
        wardrobeID = targetWardrobeId
        createDate = TimeUtils.getCurrentTimestampMillis()
        relatedMatchID = null
        // The caller supplies sortIndex, so copied logs keep whatever order it chooses in the
        // target wardrobe.
        this.sortIndex = sortIndex
        imageName = copySingleImage(source.imageName, createdImageNames)
    }

    private suspend fun copyImageList(
        rawValue: String?,
        createdImageNames: MutableList<String>
    ): String? {
        if (rawValue.isNullOrBlank()) return null
        // Blank entries are dropped and missing source files yield null, so "a.jpg, ,b.jpg" gives
        // two new names and an all-missing list returns null rather than "".
        val newNames = rawValue.split(",")
            .mapNotNull { imageName -> copySingleImage(imageName.trim().takeIf { it.isNotEmpty() }, createdImageNames) }
        return newNames.joinToString(",").takeIf { it.isNotEmpty() }
    }

    private suspend fun copySingleImage(
        imageName: String?,
        createdImageNames: MutableList<String>
    ): String? {
        if (imageName.isNullOrBlank()) return null
        val originalFile = ImagePathManager.getOriginalImageFile(context, imageName) ?: return null
        val extension = originalFile.extension.takeIf { it.isNotBlank() }
        val newName = buildString {
            // The source's extension is kept so the copy reads as the same image type; a file
            // without one gets a bare name.
            append(UUID.randomUUID().toString().replace("-", ""))
            if (!extension.isNullOrBlank()) { append('.'); append(extension) }
        }
        val targetFile = File(ImagePathManager.getOriginalImagesDirectory(context), newName)
        // With overwrite false, an existing target throws, which the random 32-hex name makes
        // unlikely.
        originalFile.copyTo(targetFile, overwrite = false)
        // Each name is recorded only after its copy succeeds, so the caller can delete exactly
        // these files if a later step fails.
        createdImageNames.add(newName)
        return newName
    }

    private fun ItemModel.getNormalizedPurchaseTime(): Long = purchaseDateMillis(this)

    private fun List<ItemModel>.sortedByPurchaseDateDesc(): List<ItemModel> {
        return sortedWith(purchaseDateComparator(true))
    }

    private data class StatusCleanupTarget(
        val wardrobeId: Long,
        val dates: Set<String>
    )

}
