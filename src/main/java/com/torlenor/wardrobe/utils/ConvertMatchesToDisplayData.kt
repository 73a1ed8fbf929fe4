/*
 * Resolves each match's related item ids, preloads caches once with the distinct union of those
 * ids, then converts every match against the preloaded data.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 批量将 MatchItemModel 列表转为 MatchDisplayData。
 *
 * 先统一预加载一轮缓存，再逐条转换，避免重复查询。
 */
suspend fun MatchDataConverter.convertMatchesToDisplayData(
    matches: List<MatchItemModel>
): List<MatchDisplayData> {
    if (matches.isEmpty()) return emptyList()

    val relatedIdsByMatch = matches.map { match ->
        MatchRelatedItemIdsResolver.resolve(match)
    }

    preloadDataForBatch(
        matches,
        relatedIdsByMatch.flatten().distinct()
    )
    // Indexing keeps each match paired with its own id list, and the output keeps the input order.
    return matches.indices.map { index ->
        convertToDisplayDataWithCache(
            matches[index],
            relatedIdsByMatch[index]
        )
    }
}
