package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.model.MatchItemModel

private suspend fun MatchItemRepository.moveMatchesToTrash(matchIds: Collection<Long>): Int {
    val distinctIds = matchIds.distinct()
    if (distinctIds.isEmpty()) return 0
    // Rows are read before the transaction and before trashing, so each match's wardrobeID is
    // known for the inspiration cleanup; ids with no row are still trashed but skip cleanup.
    val matches = distinctIds.mapNotNull { matchItemDao.getById(it) }
    database.withTransaction {
        distinctIds.forEach { matchId -> matchItemDao.moveToTrash(matchId) }
        // Cleanup is batched per wardrobe; any failure throws, rolling back the trash moves too.
        matches.groupBy { it.wardrobeID }.forEach { (wardrobeId, rows) ->
            throwOnRepositoryError(
                inspirationRepository.removeMatchIdsFromInspirations(
                    wardrobeId,
                    rows.map { it.ID }
                )
            )
        }
    }
    // Counts every distinct requested id, including ones that had no row.
    return distinctIds.size
}

private suspend fun MatchItemRepository.updateMatchesGlobalOrder(matches: List<MatchItemModel>) {
    matches.forEach { match ->
        matchItemDao.updateGlobalOrder(match.ID, match.globalOrder)
    }
}

private suspend fun MatchItemRepository.updateMatchesOccasions(occasionIds: String?, matchIds: Collection<Long>, occasionBitMask: Long): Int {
    // Blank occasion ids are stored as null
    val normalizedOccasionIds = occasionIds?.takeIf { it.isNotBlank() }
    val targetMatches = matchIds.distinct().mapNotNull { matchId -> matchItemDao.getById(matchId) }
    targetMatches.map { match ->
        match.copy(occasionIDs = normalizedOccasionIds, OccasionBitmask = occasionBitMask)
    }.forEach { updatedMatch -> matchItemDao.update(updatedMatch) }
    // Counts only matches that were found, so unknown or duplicate ids are not counted.
    return targetMatches.size
}
