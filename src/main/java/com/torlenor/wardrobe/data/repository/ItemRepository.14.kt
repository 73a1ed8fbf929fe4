package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ItemModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    private val wearLogDao: WearLogDao,
    private val matchItemDao: MatchItemDao,
    private val inspirationRepository: InspirationRepository
) : BaseRepository<ItemModel, ItemDao>() {
    // Detaches the item from every match referencing it, collecting the dates, pin matches
    // and image names the caller has to process afterwards.
    private suspend fun detachItemFromSourceMatches(
        item: ItemModel,
        affectedSourceDates: MutableSet<Pair<Long, String>>,
        pendingPinMatchRegenerationIds: MutableSet<Long>,
        relatedMatchImageNamesToDelete: MutableList<String>
    ) {
        val relatedMatches = matchItemDao.getAllByRelatedItem(item.wardrobeID, item.id.toString())
        for (match in relatedMatches) {
            var shouldCleanupOrphanedRows = false
            // The removed item's own id is filtered out, so remainingIds counts only the other
            // items.
            val remainingIds = parseLongIds(match.relatedItemIDs).filter { candidateID -> candidateID != item.id }

            // Any non-zero type is handled as a mark match, which is detached regardless of how
            // many items remain.
            if (match.type != 0) {
                detachItemFromMarkMatch(match, item.id)
                shouldCleanupOrphanedRows = true
            } else if (remainingIds.size > 1) {
                detachItemFromPinMatch(match, item.id, remainingIds)
                pendingPinMatchRegenerationIds.add(match.id)
                shouldCleanupOrphanedRows = true
            } else {
                // Too few items remain, so the match is removed entirely.
                val linkedDates = (
                    wearLogDao.getAllByMatchID(match.id).mapNotNull { log -> log.date } +
                    wearLogDao.getAllByRelatedMatchID(match.id.toString()).mapNotNull { log -> log.date }
                ).distinct()
                linkedDates.forEach { date ->
                    affectedSourceDates.add(Pair(match.wardrobeID, date))
                }
                // A match deleted outright must not be regenerated later, so any id queued for pin
                // regeneration is dropped here.
                pendingPinMatchRegenerationIds.remove(match.id)
                relatedMatchImageNamesToDelete += deleteMatchPermanently(match)
            }

            // Only a surviving match still has wear logs tying it to the removed item, so only
            // those rows are cleaned up.
            if (shouldCleanupOrphanedRows) {
                val dates = wearLogDao.getDatesByMatchID(match.id)
                if (dates.isNotEmpty()) {
                    wearLogDao.deleteMatchRelatedItemLogs(dates, listOf(item.id), match.id.toString())
                }
            }
        }

        // Inspiration references are removed after every match is handled, and a failure there is
        // thrown instead of ignored.
        throwOnRepositoryError(
            inspirationRepository.removeItemIdsFromInspirations(
                wardrobeID = item.wardrobeID,
                itemIDs = listOf(item.id)
            )
        )
    }
}
