package com.torlenor.wardrobe.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * 启动批量预加载（调用者可在主流程之前先触发这些 IO）
 * 返回一个 Deferred<Unit>，内部启动三类数据的预加载：occasion / tag / item
 */
fun MatchDataConverter.startBatchPreloads(
    scope: CoroutineScope,
    occasionIds: List<Long>,
    allTagIds: Set<Long>,
    itemIds: List<Long>
): Deferred<Unit> {
    // 先顺序启动三类预加载（注意：本方法不会阻塞于它们的完成）
    scope.async { preloadOccasionCache(occasionIds) }
    // Only the item Deferred is returned, so awaiting it does not wait for the occasion or tag
    // loads.
    scope.async { preloadTagCache(allTagIds) }
    // 返回 itemIds 的预加载 Deferred，调用方可以选择 await
    return scope.async { preloadItemCache(itemIds) }
}
