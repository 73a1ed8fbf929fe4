/*
 * Stores long-wear periods in one unchunked insertBatch call on the importer's current database().
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel

internal suspend fun AndroidCrossPlatformBackupImporter.insertItemLongWearPeriods(
    periods: List<ItemLongWearPeriodModel>,
) {
    database().itemLongWearPeriodDao().insertBatch(periods)
}
