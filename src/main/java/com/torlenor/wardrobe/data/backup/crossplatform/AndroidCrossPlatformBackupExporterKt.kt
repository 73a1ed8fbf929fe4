/*
 * Helpers that turn stored purchase-date and occasion data into values for a cross-platform
 * backup. The date helper writes both the text and the legacy seconds form, and the mask helper
 * keeps a saved mask or rebuilds one from occasion bits.
 */
@file:JvmName("AndroidCrossPlatformBackupExporterKt")

package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.utils.PurchaseDateUtils

fun crossPlatformPurchaseDateFields(
    purchaseDateText: String?,
    legacyValue: Long
): Map<String, Any?> {
    val resolved = PurchaseDateUtils.resolve(
        purchaseDateText,
        legacyValue
    )
    // The linked map keeps the keys in insertion order, with purchase_date first.
    return linkedMapOf(
        "purchase_date" to resolved.purchaseDateText,
        "date_of_purchase" to resolved.legacySeconds
    )
}

// Without a saved mask, the mask is rebuilt from the comma-separated occasion ids of this wardrobe.
fun crossPlatformOccasionMask(
    wardrobeId: Long,
    occasionIds: String?,
    savedMask: Long,
    occasionMasks: Map<Long, Pair<Long, Long>>
): Long {
    // A non-zero saved mask wins, and a null or blank id list returns the saved value, which is
    // then 0.
    if (savedMask != 0L || occasionIds.isNullOrBlank()) return savedMask
    return occasionIds
        .split(',')
        .mapNotNull { it.trim().toLongOrNull() }
        .fold(0L) { acc, occasionId ->
            occasionMasks[occasionId]
                ?.takeIf { it.first == wardrobeId }
                ?.let { acc or it.second }
                ?: acc
        }
}
