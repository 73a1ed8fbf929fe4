/*
 * Moves each given item into the target wardrobe, remapping its location and its class, brand,
 * color, tag and size references through the caller's caches. Each item's wear logs are split:
 * those tied to a related match are deleted, and the rest are re-homed with new sort positions in
 * the target. Calendar covers found for the item's own logs are copied to dates where the target
 * has no cover. Every source wardrobe and date touched is added to `affectedSourceDates`, and
 * those covers are refreshed once after all items are moved.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.utils.TimeUtils

internal suspend fun ItemRepository.moveItemsToWardrobeBody(
    items: List<ItemModel>,
    affectedSourceDates: LinkedHashSet<Pair<Long, String>>,
    pendingPinMatchRegenerationIds: LinkedHashSet<Long>,
    relatedMatchImageNamesToDelete: MutableList<String>,
    targetWardrobeId: Long,
    locationMappingCache: MutableMap<Pair<Long, Long>, Long>,
    mappingCache: ItemRepository.TargetWardrobeMappingCache,
) {
    items.forEach { source ->
        val sourceWardrobeId = source.wardrobeID
        val sourceWearLogs = wearLogDao.getAllByItemID(source.id)
        // A null or blank `relatedMatchID` marks a log that moves with the item; any other value
        // marks a pinned log that is deleted.
        val movedWearLogs = sourceWearLogs.filter { log -> log.relatedMatchID.isNullOrBlank() }
        val pinnedWearLogs = sourceWearLogs.filter { log -> !log.relatedMatchID.isNullOrBlank() }
        // Covers are collected before any log is updated or deleted, so they are read from the
        // source wardrobe's state.
        val apiSafeCalendarCovers = collectRelevantCalendarCovers(
            sourceWardrobeId = sourceWardrobeId,
            ownLogs = movedWearLogs,
        )

        // Pinned logs also mark their source date as affected, because deleting them changes that
        // day; logs with no date are skipped.
        sourceWearLogs.forEach { log ->
            val date = log.date ?: return@forEach
            affectedSourceDates += sourceWardrobeId to date
        }

        detachItemFromSourceMatches(
            item = source,
            affectedSourceDates = affectedSourceDates,
            pendingPinMatchRegenerationIds = pendingPinMatchRegenerationIds,
            relatedMatchImageNamesToDelete = relatedMatchImageNamesToDelete,
        )

        pinnedWearLogs.forEach { log ->
            wearLogDao.delete(log)
        }

        val updated = copyItemForUpdate(source).apply {
            wardrobeID = targetWardrobeId
            location = locationPathMapper.mapLocation(
                sourceWardrobeID = sourceWardrobeId,
                sourceLocationID = source.location,
                targetWardrobeID = targetWardrobeId,
                cache = locationMappingCache,
            )
            classID = mapClassId(source.classID, targetWardrobeId, mappingCache)
            subClassID = mapSubClassId(source.subClassID, targetWardrobeId, mappingCache)
            brand = mapBrandId(source.brand, targetWardrobeId, mappingCache)
            color = mapColorIds(source.color, targetWardrobeId, mappingCache)
            // Tags and sizes use the same mapper and differ only in its last argument.
            tags = mapTypedValueIds(source.tags, targetWardrobeId, mappingCache, 0)
            size = mapTypedValueIds(source.size, targetWardrobeId, mappingCache, 1)
            // 移动后不再关联原搭配
            match = null
        }
        itemDao.update(updated)
        itemLongWearPeriodDao.updateWardrobeIDForItem(
            itemID = source.id,
            targetWardrobeID = targetWardrobeId,
            updateTimestamp = TimeUtils.getCurrentTimestampMillis(),
        )

        // The order is date, then sort index, then id, so logs on one date keep their relative
        // order. For example, logs with sort indexes 3 and 1 get the target's next two indexes,
        // the log with 1 first.
        movedWearLogs.sortedWith(
            compareBy<WearLogModel> { log -> log.date }
                .thenBy { log -> log.sortIndex }
                .thenBy { log -> log.id }
        ).forEach sortedWearLog@{ sourceWearLog ->
            val date = sourceWearLog.date ?: return@sortedWearLog
            val movedWearLog = copyWearLogForUpdate(sourceWearLog).apply {
                wardrobeID = targetWardrobeId
                // 在目标衣橱该日期下取下一个排序序号
                sortIndex = nextCalendarSortIndex(
                    wardrobeId = targetWardrobeId,
                    date = date,
                )
            }
            wearLogDao.update(movedWearLog)
        }

        apiSafeCalendarCovers.forEach cover@{ (date, calendarCover) ->
            val targetExists = calendarCoverDao.getByWardrobeAndDate(
                wardrobeID = targetWardrobeId,
                date = date,
            )
            // A cover the target already has for this date is kept, and the source cover is not
            // copied.
            if (targetExists != null) return@cover
            val movedCover = buildCalendarCover(
                date = date,
                wardrobeId = targetWardrobeId,
                wearLogId = calendarCover.wearLogID,
                sourceCover = calendarCover,
            )
            calendarCoverDao.insert(movedCover)
        }
    }
    // This runs once after every item is moved. The `LinkedHashSet` refreshes each wardrobe and
    // date pair once, in first-seen order, even when several items share it.
    affectedSourceDates.forEach { (wardrobeId, date) ->
        refreshCalendarCoverForDate(
            wardrobeId = wardrobeId,
            date = date,
        )
    }
}
