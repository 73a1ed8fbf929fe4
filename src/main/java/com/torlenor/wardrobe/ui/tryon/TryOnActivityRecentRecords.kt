/*
 * Loads up to six history records for the current wardrobe.
 */
package com.torlenor.wardrobe.ui.tryon

private suspend fun TryOnActivity.loadRecentRecords(): List<TryOnHistoryRecord> {
    return historyStore.recordsForCurrentWardrobe().take(6)
}
