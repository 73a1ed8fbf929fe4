package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.CalendarCoverDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.localization.findSystemOrNameMatch
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    databaseTransactionRunner: DatabaseTransactionRunner,
    systemEntityInitializer: SystemEntityInitializer,
    itemDao: ItemDao,
    override val placeDao: PlaceDao,
    override val countryDao: CountryDao,
    override val tagDao: TagDao,
    override val wearLogDao: WearLogDao,
    override val calendarCoverDao: CalendarCoverDao,
    dateImagePersistenceStore: DateImagePersistenceStore,
    fileStorage: FileStorage,
    wardrobeDao: WardrobeDao,
    backupStateDao: BackupStateDao,
    appConfigProvider: ProviderOfAppConfig,
) : BaseRepository<ItemModel, ItemDao>(
    itemDao,
    databaseTransactionRunner,
    systemEntityInitializer,
    dateImagePersistenceStore,
    fileStorage,
    wardrobeDao,
    backupStateDao,
    appConfigProvider
)
{

    // Resolves the target wardrobe's tag for sourceTag: cached mapping, then a system/name match, else a new copy.
    private suspend fun mapTagId(
        sourceTag: TagModel,
        targetTypeId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
    ): Long {
        // A hit here skips the key lookup and every DAO call for source tags already seen in this
        // copy.
        mappingCache.tagIdMap[sourceTag.id]?.let { return it }
        val sourceName = sourceTag.name?.trim().orEmpty()
        // A tag with neither a name nor a system key maps to 0, and nothing is cached for it.
        if (sourceName.isBlank() && sourceTag.systemKey.isNullOrBlank()) return 0L
        // The key is scoped by target type, so equal names under different types never share a
        // cached id.
        val key = "$targetTypeId:${systemOrNameKey(sourceTag.systemKey, sourceName)}"
        mappingCache.tagKeyMap[key]?.let {
            mappingCache.tagIdMap[sourceTag.id] = it
            return it
        }
        val existing = findSystemOrNameMatch(sourceTag, tagDao.getByTypeAndWardrobe(targetTypeId, targetWardrobeId))
        val targetId = existing?.id ?: tagDao.insert(
            TagModel(
                targetTypeId,
                sourceTag.type,
                (tagDao.getMaxIndex(targetTypeId) ?: -1L) + 1L,
                sourceTag.systemKey
            ).apply {
                wardrobeID = targetWardrobeId
                userID = sourceTag.userID
                createDate = TimeUtils.getCurrentTimestampMillis()
                name = sourceTag.name
            }
        )
        // Both caches are filled, so a later source tag with the same key reuses this id instead
        // of inserting a duplicate.
        mappingCache.tagIdMap[sourceTag.id] = targetId
        mappingCache.tagKeyMap[key] = targetId
        return targetId
    }

    /**
     * A non-blank system key wins over the name, so a renamed system tag still maps to its system
     * counterpart. Names are trimmed and lowercased, so " Red" and "red" give the same key
     * "name:red".
     */
    private fun systemOrNameKey(systemKey: String?, name: String): String {
        return if (!systemKey.isNullOrBlank()) "system:$systemKey" else "name:${name.trim().lowercase()}"
    }

    internal suspend fun nextCalendarSortIndex(wardrobeId: Long, date: String): Long {
        return wearLogDao.getMaxCalendarSortIndex(wardrobeId, date) + 1L
    }

    internal fun buildCalendarCover(
        date: String,
        wardrobeId: Long,
        wearLogId: Long,
        sourceCover: CalendarCoverModel,
    ): CalendarCoverModel {
        return CalendarCoverModel(
            date = date,
            wearLogID = wearLogId,
            updatedAt = TimeUtils.getCurrentTimestampMillis()
        ).apply {
            userID = sourceCover.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            name = sourceCover.name
            wardrobeID = wardrobeId
        }
    }

    internal suspend fun refreshCalendarCoverForDate(wardrobeId: Long, date: String) {
        val existingCover = calendarCoverDao.getByWardrobeAndDate(wardrobeId, date)
        val logsForDate = wearLogDao.getCalendarLogsForDate(date, wardrobeId)
        // With no logs left on the date, the cover row is removed instead of pointing at a deleted
        // log.
        if (logsForDate.isEmpty()) {
            calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
            return
        }
        val currentCoverLogId = existingCover?.wearLogID
        // A cover whose log still exists for this date is kept, so the user's chosen cover is not
        // reset.
        if (currentCoverLogId != null && logsForDate.any { it.id == currentCoverLogId }) {
            return
        }
        // Falls back to the first log in the DAO's returned order.
        val replacementLog = logsForDate.first()
        // The existing row is updated in place, which keeps its id and createDate.
        existingCover?.apply {
            this.date = date
            wearLogID = replacementLog.id
            updatedAt = TimeUtils.getCurrentTimestampMillis()
            wardrobeID = wardrobeId
        }?.let {
            calendarCoverDao.insert(it)
            return
        }
        calendarCoverDao.insert(
            CalendarCoverModel(
                date = date,
                wearLogID = replacementLog.id,
                updatedAt = TimeUtils.getCurrentTimestampMillis()
            ).apply {
                val now = TimeUtils.getCurrentTimestampMillis()
                wardrobeID = wardrobeId
                createDate = now
            }
        )
    }

    /**
     * Blank and null dates are dropped, and each date appears once even if the item was worn
     * several times that day.
     */
    private suspend fun collectItemCalendarDates(itemId: Long): Set<String> {
        return wearLogDao.getAllByItemID(itemId)
            .mapNotNull { it.date?.takeIf(String::isNotBlank) }
            .toSet()
    }

}
